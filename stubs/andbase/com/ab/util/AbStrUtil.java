// Stand-in for AndBase's AbStrUtil: the string check the app uses.
package com.ab.util;

public class AbStrUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
