/*
 * Runtime-retained marker annotation for methods with no members; only its presence, checked
 * through reflection, carries meaning.
 */
package basic.framework.components.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {

}
