/*
 * Pairs a @Where annotation from a query object with the read method that yields its value, for
 * example getOlderThan for UserQuery's olderThan.
 */
package basic.framework.components.mybatis.executor.dto;

import basic.framework.components.mybatis.annotation.Where;

import java.lang.reflect.Method;

/**
 * 查询对象的 @Where 条件及其读方法
 */
public class WhereDto {

    private Where where;
    private Method method;

    public Where getWhere() {
        return where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }
}
