/*
 * Identifies three entity-fetching method names and resolves a constant from a method name string.
 */
package basic.framework.components.mybatis.common.enums;

import basic.framework.components.mybatis.common.utils.Strings;

public enum WhereMethodIdentity {

    // 获取实体
    GET_ENTITY("getEntity", "获取实体"),
    // 获取实体列表
    GET_ENTITY_LIST("getEntityList", "获取实体列表"),
    // 分页获取实体列表
    GET_ENTITY_LIST_FOR_PAGE("getEntityListForPage", "分页获取实体列表"),;

    private String code;
    private String description;

    WhereMethodIdentity(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * An empty code returns null before any scan. Otherwise the name must equal a code exactly, so
     * "getEntityList" gives GET_ENTITY_LIST rather than GET_ENTITY, and an unknown name gives
     * null.
     */
    public static WhereMethodIdentity getTypeByCode(String code) {
        if (Strings.isEmpty(code)) {
            return null;
        }
        for (WhereMethodIdentity element : WhereMethodIdentity.values()) {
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
