/*
 * Checks a push alias against a pattern of allowed characters.
 */
package com.jpushdemo;

import java.util.regex.Pattern;

/**
 * 推送相关的工具方法
 */
public class PushUtils {
    // 别名只允许汉字、字母、数字和 _!@#$&*+=.|
    private static final Pattern ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidAlias(String alias) {
        // An empty string fails, because the pattern needs at least one character.
        return ALIAS.matcher(alias).matches();
    }
}
