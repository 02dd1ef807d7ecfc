/*
 * Maps comparison operators to SQL fragments padded with spaces, each with a Chinese description,
 * and looks an operator up by its fragment.
 */
package basic.framework.components.mybatis.common.enums;

public enum ExpressionOperator {
    // 等于
    EQUAL(" = ", "等于"),
    // 不等于
    NOT_EQUAL(" <> ", "不等于"),
    // 小于
    LESS_THAN(" < ", "小于"),
    // 小于等于
    EQUAL_AND_LESS_THAN(" <= ", "小于等于"),
    // 大于
    GREATER_THAN(" > ", "大于"),
    // 大于等于
    EQUAL_AND_GREATER_THAN(" >= ", "大于等于"),
    // 为空
    IS_NULL(" is null ", "为空"),
    // 不为空
    IS_NOT_NULL(" is not null ", "不为空"),
    // 相似
    LIKE(" like ", "相似"),
    // 不相似
    NOT_LIKE(" not like ", "不相似"),
    // 包含
    IN(" in ", "包含"),
    // 不包含
    NOT_IN(" not in ", "不包含"),
    // 介于
    BETWEEN(" between ", "介于"),
    // 不介于
    NOT_BETWEEN(" not between ", "不介于"),
    ;

    private String code;
    private String description;

    ExpressionOperator(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Compares each fragment exactly, spaces included, so " = " yields EQUAL while "=" or null
     * yields null. Every fragment is distinct, so at most one constant can match.
     */
    public static ExpressionOperator getTypeByCode(String code) {
        for (ExpressionOperator element : ExpressionOperator.values()) {
            if (element.getCode().equals(code)) {
                return element;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
