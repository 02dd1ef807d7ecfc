/*
 * Ties an entity field to its getter and setter so annotations can be found on either.
 */
package basic.framework.components.mybatis.executor.dto;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 实体字段及其读写方法
 */
public class ModelDto {

    private Field field;
    private Method getMethod;
    private Method setMethod;

    /**
     * 取字段上的注解，没有则取读方法上的注解
     */
    public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
        // Field annotations take priority, and the getter is checked only when the field has none.
        // That is how a @Lazy placed on getRoles is found. field must be set first.
        A annotation = field.getAnnotation(annotationClass);
        if (annotation == null && getMethod != null) {
            annotation = getMethod.getAnnotation(annotationClass);
        }
        return annotation;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public Method getGetMethod() {
        return getMethod;
    }

    public void setGetMethod(Method getMethod) {
        this.getMethod = getMethod;
    }

    public Method getSetMethod() {
        return setMethod;
    }

    public void setSetMethod(Method setMethod) {
        this.setMethod = setMethod;
    }
}
