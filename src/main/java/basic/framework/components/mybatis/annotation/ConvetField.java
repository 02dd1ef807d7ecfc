/*
 * Runtime-retained, documented annotation for methods or types that carries one required String
 * value, which can be read through reflection at run time.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConvetField {
    String value();
}
