/*
 * Finds every class under a package and its subpackages with MyBatis's ResolverUtil. The
 * IsA(Object) test accepts any class that ResolverUtil can load. The result is a fresh mutable
 * set.
 */
package basic.framework.components.mybatis.common.utils;

import java.util.HashSet;
import java.util.Set;

import org.apache.ibatis.io.ResolverUtil;

/**
 * 类扫描工具类
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * 扫描包及其子包下的所有类
     */
    public static Set<Class<?>> scanPackage(String packageName) {
        ResolverUtil<Object> resolverUtil = new ResolverUtil<>();
        resolverUtil.find(new ResolverUtil.IsA(Object.class), packageName);
        return new HashSet<>(resolverUtil.getClasses());
    }
}
