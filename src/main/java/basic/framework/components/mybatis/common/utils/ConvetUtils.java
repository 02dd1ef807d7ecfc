/*
 * Builds an instance of a target class from a source object by reflection. The source's class must
 * carry @ConvetDto naming the requested class. The values returned by its public @ConvetField
 * methods are gathered into a map keyed by each annotation's value, and commons-beanutils copies
 * that map onto a new target instance.
 */
package basic.framework.components.mybatis.common.utils;

import basic.framework.components.mybatis.annotation.ConvetDto;
import basic.framework.components.mybatis.annotation.ConvetField;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvetUtils {

    private ConvetUtils() {
    }

    static Logger logger = LoggerFactory.getLogger(ConvetUtils.class);

    /**
     * 将带有@ConvetDto注解的对象转换为注解指定的目标类，
     * 取值来自带有@ConvetField注解的方法
     *
     * @param tClass 目标的类
     *               object 带转换的类
     */
    public static <T> T convetDtoForEntity(Object object, Class<T> tClass) {
        Class<?> objectClass = null;
        // A class name containing "Enhancer" is taken as a generated subclass, so annotations and
        // methods are read from its direct superclass instead.
        if (object.getClass().getName().contains("Enhancer")) {
            objectClass = object.getClass().getSuperclass();
        } else {
            objectClass = object.getClass();
        }
        ConvetDto convetDto = objectClass.getAnnotation(ConvetDto.class);
        if (convetDto != null) {
            // The annotation must name tClass exactly; a subclass or superclass of tClass does not
            // match and null is returned.
            if (convetDto.value().equals(tClass)) {
                Map<String, Object> map = new HashMap<>(0);
                for (Method method : objectClass.getMethods()) {
                    ConvetField convetField = method.getAnnotation(ConvetField.class);
                    if (convetField != null) {
                        try {
                            // A getter that throws is logged and its key left out of the map; a
                            // getter returning null still stores a null value.
                            map.put(convetField.value(), method.invoke(object));
                        } catch (Exception e) {
                            logger.info("{}为空", convetField.value());
                        }
                    }
                }
                try {
                    // tClass needs an accessible no-arg constructor. Any failure to create or
                    // populate it is logged and returns null.
                    T obj = tClass.newInstance();
                    BeanUtils.populate(obj, map);
                    return obj;
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    return null;
                }
            }
        }
        return null;
    }


}
