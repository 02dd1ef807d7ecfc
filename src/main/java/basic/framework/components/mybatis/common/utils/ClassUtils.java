/*
 * Picks a typed argument out of a mapper parameter, which may be the object itself or a map of
 * named parameters.
 */
package basic.framework.components.mybatis.common.utils;

import java.util.Map;

/**
 * 参数查找工具类
 */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * 参数本身是该类型则返回参数，否则返回 Map 参数中第一个该类型的值，都没有则返回 null
     */
    public static <T> T findObjectFromParams(Object parameter, Class<T> type) {
        if (type.isInstance(parameter)) {
            return type.cast(parameter);
        }
        if (parameter instanceof Map) {
            // When several values share the type, the map's iteration order decides which one is
            // returned.
            for (Object value : ((Map<?, ?>) parameter).values()) {
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
            }
        }
        return null;
    }
}
