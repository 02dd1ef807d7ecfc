/*
 * Runtime-retained method annotation whose members all have defaults, so it can be applied with no
 * arguments.
 */
package basic.framework.components.mybatis.annotation;

import basic.framework.components.mybatis.common.enums.LazyType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Lazy {

    LazyType type() default LazyType.PROPERTY;

    /**
     * Annotation members cannot default to null, so this member falls back to Lazy.class itself.
     */
    Class<?> classZ() default Lazy.class;

    String property() default "";

    boolean isList() default false;

    Property[] propertys() default {@Property(propertyName = "", propertyExpression = "")};

}
