/*
 * Names where a percent sign goes in a like pattern, each with a lowercase type key and a Chinese
 * description.
 */
package basic.framework.components.mybatis.common.enums;

public enum SqlLike {
    // 左边加 %
    LEFT("left", "左边%"),
    // 右边加 %
    RIGHT("right", "右边%"),
    // 定制
    CUSTOM("custom", "定制"),
    // 两边加 %
    DEFAULT("default", "两边%"),
    ;

    private final String type;
    private final String desc;

    SqlLike(final String type, final String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Matches the key exactly and case-sensitively: "left" gives LEFT, while "LEFT" or null gives
     * null.
     */
    public static SqlLike getTypeByCode(String type) {
        for (SqlLike element : SqlLike.values()) {
            if (element.getType().equals(type)) {
                return element;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
