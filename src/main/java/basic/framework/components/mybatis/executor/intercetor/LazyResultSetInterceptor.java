/*
 * Intercepts MyBatis result-set handling so that rows of classes annotated with
 * javax.persistence.Entity come back as objects made by LazyBeanHelper.create, with the mapped
 * values copied in. intercept acts only on a DefaultResultSetHandler that passes isNeedIntercept,
 * which reads the handler's private mappedStatement field by reflection and requires a single
 * Entity result map. handlerResultSet lets MyBatis map the rows first and then swaps each one, so
 * normal mapping still does all column work; every other call passes straight through.
 */
package basic.framework.components.mybatis.executor.intercetor;

import basic.framework.components.mybatis.executor.lazy.LazyBeanHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.persistence.Entity;

import org.apache.ibatis.executor.resultset.DefaultResultSetHandler;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 懒加载返回集
 */
@Intercepts(value = {@Signature(
        type = ResultSetHandler.class,
        method = "handleResultSets",
        args = {Statement.class}
)})
public class LazyResultSetInterceptor implements BaseInterceptor {

    private Logger logger = LoggerFactory.getLogger(LazyResultSetInterceptor.class);

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object target = invocation.getTarget();
        // Only this handler class is inspected because isNeedIntercept reads a private field
        // declared on DefaultResultSetHandler.
        if (target instanceof DefaultResultSetHandler) {
            DefaultResultSetHandler resultSetHandler = (DefaultResultSetHandler) target;
            if (isNeedIntercept(resultSetHandler)) {
                return handlerResultSet(invocation);
            }
        }
        return invocation.proceed();
    }

    /**
     * 处理返回结果集
     *
     * @param invocation
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private Object handlerResultSet(Invocation invocation) throws InvocationTargetException, IllegalAccessException {
        Object object = invocation.proceed();
        List objects = new ArrayList();
        // The collection is cleared and refilled in place, so the caller gets the same collection
        // instance with the replacements in the original row order.
        if (object instanceof Collection) {
            for (Object entity : ((Collection) object)) {
                objects.add(loadLazyObject(entity));
            }
            ((Collection) object).clear();
            ((Collection) object).addAll(objects);
            return object;
        } else {
            return loadLazyObject(object);
        }
    }

    /**
     * 加载虚拟懒加载bean
     *
     * @param object
     * @return
     */
    private Object loadLazyObject(Object object) {
        // The replacement is built from the row's runtime class, and Spring's
        // BeanUtils.copyProperties copies each readable property to a writable one of the same
        // name, so state held only in fields without accessors is not carried over.
        Object target = LazyBeanHelper.create(object.getClass());
        BeanUtils.copyProperties(object, target);
        return target;
    }

    @Override
    public Object plugin(Object o) {
        return Plugin.wrap(o, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }

    /**
     * 检测是否需要拦截
     */
    private boolean isNeedIntercept(DefaultResultSetHandler resultSetHandler) {
        // findField also searches superclasses; setAccessible is needed because the field is
        // private.
        Field field = ReflectionUtils.findField(DefaultResultSetHandler.class, "mappedStatement");
        field.setAccessible(true);
        Object val = null;
        try {
            val = field.get(resultSetHandler);
            if (!(val instanceof MappedStatement)) {
                return false;
            }
            MappedStatement statement = (MappedStatement) val;
            List list = statement.getResultMaps();
            // Statements with no result map or with several are left to normal handling.
            if (list.size() != 1) {
                return false;
            }
            Object resultMap = list.get(0);
            if (!(resultMap instanceof ResultMap)) {
                return false;
            }
            ResultMap map = (ResultMap) resultMap;
            // A result map typed to a class without the Entity annotation, such as a plain DTO,
            // returns false here.
            if (map.getType().getAnnotation(Entity.class) == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any reflection failure is logged and counted as no match, so the query falls back to
            // a plain proceed.
            logger.error("默认返回结果集反射参数对象异常，{}", e.getMessage());
            return false;
        }
    }
}
