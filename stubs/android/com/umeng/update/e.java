// Stand-in for Umeng's update info; with no service it carries nothing.
package com.umeng.update;

public class e {
}
