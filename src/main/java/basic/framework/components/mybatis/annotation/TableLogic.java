package basic.framework.components.mybatis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表字段逻辑处理注解（逻辑删除）
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableLogic {

    /**
     * 不删除(正常)的值
     */
    String value() default "";

    /**
     * 删除时的值
     */
    String delVal() default "";

}
