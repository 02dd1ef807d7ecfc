/*
 * Runtime-retained marker annotation for types with no members; only its presence can be checked
 * through reflection.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {

}
