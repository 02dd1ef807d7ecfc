/*
 * Runtime-retained annotation for methods or types that holds one required String value, which can
 * be read through reflection.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBName {
    String value();
}
