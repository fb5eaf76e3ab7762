// Stand-in for Umeng's update listener: told the result of an update check.
package com.umeng.update;

public interface c {
    void a(int status, e info);
}
