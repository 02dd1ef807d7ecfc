/*
 * Runtime-retained, documented type annotation that carries one required Class value, which
 * reflective code can read from the annotated type.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ConvetDto {
    Class value();
}
