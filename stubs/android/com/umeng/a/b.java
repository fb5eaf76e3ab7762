// Stand-in for Umeng's online configuration with no service: online parameters come from one map
// that only a test fills.
package com.umeng.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class b {

    /** The online parameters; nothing in the app writes it. */
    public static Map<String, String> params = new HashMap<String, String>();

    /** The online parameter for key, "" when unset. */
    public static String a(Context context, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
