/*
 * Converts camel-case names to underscore form one character at a time.
 */
package basic.framework.components.mybatis.common.utils;

/**
 * 驼峰与下划线转换工具类
 */
public class HumpUtils {

    private HumpUtils() {
    }

    /**
     * 驼峰转下划线，每个大写字母变为"_"加其小写，如 "userName" 得到 "user_name"，"UserInfo" 得到 "_user_info"
     */
    public static String humpToLine(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Only uppercase letters change; digits and existing underscores pass through, so
            // "user2Id" becomes "user2_id".
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
