/*
 * Runtime-retained method annotation that pairs a required name and expression with a Where
 * condition, which defaults to Where's own defaults.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

    String propertyName();

    String propertyExpression();

    Where where() default @Where();

}
