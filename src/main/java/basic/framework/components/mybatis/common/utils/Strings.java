/*
 * Null-safe emptiness check; a string of spaces counts as not empty.
 */
package basic.framework.components.mybatis.common.utils;

/**
 * 字符串工具类
 */
public class Strings {

    private Strings() {
    }

    /**
     * null 或空字符串返回 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
