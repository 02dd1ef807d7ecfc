/*
 * Runtime-retained annotation for methods or fields that describes one condition: an optional
 * name, a comparison operator and a like style.
 */
package basic.framework.components.mybatis.annotation;

import basic.framework.components.mybatis.common.enums.ExpressionOperator;
import basic.framework.components.mybatis.common.enums.SqlLike;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Where {

    String name() default "";

    // Unless these are set, the condition uses the EQUAL operator and the CUSTOM like style.
    ExpressionOperator operator() default ExpressionOperator.EQUAL;

    SqlLike sqlLike() default SqlLike.CUSTOM;

}
