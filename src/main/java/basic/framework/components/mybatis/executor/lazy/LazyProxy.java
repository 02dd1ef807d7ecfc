/*
 * Intercepts calls on proxied entities and, for getters carrying @Lazy, fills the backing field
 * from the database before the real getter runs. intercept checks for the annotation and for a
 * per-thread ignore list set through ignoreLazyClass. lazyValue then hands the entity's column
 * metadata to loadChildValue, which uses checkOldValue to find this getter's column and setter and
 * stops if the field already holds a value. Depending on the annotation, loadProperty reads
 * another column of the same row by primary key, or loadClass queries another entity's DAO with
 * conditions built by loadOperator. Loading errors are logged and the getter still runs.
 */
package basic.framework.components.mybatis.executor.lazy;

import basic.framework.components.mybatis.annotation.Lazy;
import basic.framework.components.mybatis.annotation.Property;
import basic.framework.components.mybatis.annotation.Where;
import basic.framework.components.mybatis.common.enums.ExpressionOperator;
import basic.framework.components.mybatis.common.enums.LazyType;
import basic.framework.components.mybatis.common.enums.SqlLike;
import basic.framework.components.mybatis.common.utils.HumpUtils;
import basic.framework.components.mybatis.common.utils.ModelUtils;
import basic.framework.components.mybatis.common.utils.ReflectionUtils;
import basic.framework.components.mybatis.common.utils.SpringContextUtil;
import basic.framework.components.mybatis.dao.BasicCrudDao;
import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.dto.ColumnDto;
import basic.framework.components.mybatis.executor.dto.EntityDto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class LazyProxy implements MethodInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(LazyProxy.class);

    private static final ThreadLocal<Class[]> THREAD_LOCAL = new ThreadLocal<>();

    public Object intercept(Object target, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
        Lazy lazy = method.getAnnotation(Lazy.class);

        // Methods without @Lazy, and those declared by a class on this thread's ignore list, go
        // straight to the superclass method with no loading.
        if (lazy == null || !checkClass(THREAD_LOCAL.get(), method.getDeclaringClass())) {
            return methodProxy.invokeSuper(target, args);
        }
        logger.debug("++++++before " + methodProxy.getSuperName() + "++++++");
        logger.debug(method.getName());
        // Any exception while loading is only logged, so the getter still returns whatever the
        // field holds, possibly null.
        try {
            if (target != null) {
                lazyValue(lazy, target, method);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // The real getter runs after loading, so it returns the value that was just set through
        // the setter.
        Object result = methodProxy.invokeSuper(target, args);

        logger.debug("++++++after " + methodProxy.getSuperName() + "++++++");
        return result;
    }

    /**
     * Returns true (loading allowed) when the list is null or empty, and false as soon as one
     * entry equals declaringClass. The match is exact, so a subclass of a listed class is not
     * ignored.
     */
    private boolean checkClass(Class[] classes, Class<?> declaringClass) {
        if (classes == null || classes.length == 0) {
            return true;
        }
        for (Class aClass : classes) {
            if (aClass.equals(declaringClass)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 加载对象或者字段值
     *
     * @param lazy
     * @param target
     * @param method
     */
    private void lazyValue(Lazy lazy, Object target, Method method) throws InvocationTargetException, IllegalAccessException {
        EntityDto entityDto = ModelUtils.generateModelDto(target.getClass());
        loadChildValue(lazy, target, method, entityDto);
    }

    /**
     * 加载对象值
     * 该方法存在如下情况需要处理
     * 1.懒加载PROPERTY
     * 2.懒加载CLASS，属性为主键，isList=false
     * 3.懒加载CLASS，属性为主键，isList=true
     * 4.懒加载CLASS，属性为其他字段，isList=false
     * 5.懒加载CLASS，属性为其他字段，isList=true
     * @param lazy
     * @param target 父实体对象
     * @param method
     * @param entityDto
     */
    private void loadChildValue(Lazy lazy, Object target, Method method, EntityDto entityDto) throws InvocationTargetException, IllegalAccessException {
        String propertyName = null;
        String columnName = null;
        Method setMethod = null;

        Map<String, Object> data = new HashMap<>(0);
        // A false result means the field is already non-null, so a field is loaded only while it
        // is null. Otherwise data holds the property name, column name and setter, any of which is
        // null when no column's getter matches.
        if (!checkOldValue(method, entityDto, target, data)) {
            return;
        }
        propertyName = (String) data.get("propertyName");
        columnName = (String) data.get("columnName");
        setMethod = (Method) data.get("setMethod") ;

        //处理第1种情况
        if (lazy.classZ().equals(Lazy.class) && lazy.type().equals(LazyType.PROPERTY)) {
            loadProperty(propertyName, setMethod, entityDto, target, columnName);
        } else if (!lazy.classZ().equals(Lazy.class) && lazy.type().equals(LazyType.PROPERTY)) {
            // A non-empty lazy.property, converted by HumpUtils.humpToLine, replaces this field's
            // own column as the column to select from the child.
            if (!StringUtils.isEmpty(lazy.property())) {
                columnName = HumpUtils.humpToLine(lazy.property());
            }
            loadClass(lazy, setMethod, target, columnName);
        } else if (!lazy.classZ().equals(Lazy.class) && lazy.type().equals(LazyType.CLASS)) {
            loadClass(lazy, setMethod, target);
        }

    }

    /**
     * 处理2.3.4.5.情况
     * @param lazy
     * @param setMethod
     * @param target
     */
    private void loadClass(Lazy lazy, Method setMethod, Object target,String columnName) throws InvocationTargetException, IllegalAccessException {
        // The DAO is null when no mapper's model class matches, and in that case the check below
        // skips the setter.
        BasicCrudDao basicCrudDao = getBasicCrudDao(lazy.classZ());


        EntityDto childEntityDto = ModelUtils.generateModelDto(lazy.classZ());
        BaseCriteria criteria = EntityCriteria.build();
        // Only the PROPERTY path narrows the selected columns. The CLASS overload passes null and
        // leaves the criteria unrestricted.
        if(!StringUtils.isEmpty(columnName)){
            criteria.addColumnName(columnName);
        }
        // Each @Property adds one condition on the child column mapped from its propertyName, with
        // its value taken from the parent. For example, EQUAL with the expression #id gives child
        // column = target.id. propertyName must be a key of the child's columns.
        for (Property property : lazy.propertys()) {
            loadOperator(property.where(), childEntityDto.getCols().get(property.propertyName()).getColumnName(), getFieldValue(target, property.propertyExpression()), criteria);
        }

        if (setMethod != null && basicCrudDao != null) {
            if (lazy.isList()) {

                List entityList = basicCrudDao.getEntityList(criteria);

                if(!CollectionUtils.isEmpty(entityList)){
                    // The setter's parameter is expected to be a parameterized type such as
                    // List<X>, and getActualTypeArguments is called reflectively to obtain X.
                    Object method = setMethod.getGenericParameterTypes()[0];
                    Type[] type = (Type[])ReflectionUtils.invokeMethod(method,"getActualTypeArguments",null,null);

                    // When the first row's class name does not start with X's name, every row is
                    // replaced by its lazy.property field value, so a List<String> setter receives
                    // those values instead of entities. A prefix test rather than equality still
                    // accepts subclasses named after X, such as CGLIB proxies.
                    if (!entityList.get(0).getClass().getName().startsWith(type[0].getTypeName())) {
                        List list=new ArrayList();
                        for(Object item:entityList){
                            list.add(ReflectionUtils.getFieldValue(item,lazy.property()));
                        }
                        entityList=list;
                    }
                }
                // A null or empty list from the DAO is passed to the setter unchanged.
                setMethod.invoke(target, entityList);
            } else {
                Object entity = basicCrudDao.getEntity(criteria);
                // The single-result case uses the same prefix test. A non-matching entity is
                // replaced by its lazy.property field value, and a null result is set as null.
                if (entity != null && !entity.getClass().getName().startsWith(setMethod.getGenericParameterTypes()[0].getTypeName())) {
                    entity = ReflectionUtils.getFieldValue(entity,lazy.property());
                }
                setMethod.invoke(target, entity);
            }
        }
    }

    private void loadClass(Lazy lazy, Method setMethod, Object target) throws InvocationTargetException, IllegalAccessException {
        loadClass(lazy,setMethod,target,null);
    }

    /**
     * 处理1.情况
     * @param propertyName
     * @param setMethod
     * @param entityDto
     * @param target
     * @param columnName 数据库字段名称
     */
    private void loadProperty(String propertyName, Method setMethod, EntityDto entityDto, Object target, String columnName) throws InvocationTargetException, IllegalAccessException {
        BasicCrudDao basicCrudDao;
        // Loading needs a resolved property, a setter and a primary key on the entity; otherwise
        // the field stays null.
        if (!StringUtils.isEmpty(propertyName) && setMethod != null && entityDto.getPrimaryKeyDto() != null) {
            // The DAO is looked up for the target's own class, and one column of the same row is
            // then read by the target's primary key value.
            basicCrudDao = getBasicCrudDao(target.getClass());
            Object pk = ReflectionUtils.getFieldValue(target, entityDto.getPrimaryKeyDto().getPropertyName());
            if (basicCrudDao != null) {
                setMethod.invoke(target, basicCrudDao.getValueById(pk, columnName));
            }
        }
    }


    /**
     * Scans the columns for the one whose getter equals method and copies its property name,
     * column name and setter into data. Returns false only when that property already holds a
     * non-null value; if no column matches, three nulls are stored and true is returned.
     */
    private boolean checkOldValue(Method method, EntityDto entityDto, Object target, Map<String,Object> data) {
        String propertyName = null;
        String columnName = null;
        Method setMethod = null;

        for (Map.Entry<String, ColumnDto> stringColumnDtoEntry : entityDto.getCols().entrySet()) {
            if (!method.equals(stringColumnDtoEntry.getValue().getModelDto().getGetMethod())) {
                continue;
            }
            columnName = stringColumnDtoEntry.getValue().getColumnName();
            propertyName = stringColumnDtoEntry.getKey();
            setMethod = stringColumnDtoEntry.getValue().getModelDto().getSetMethod();

            if (ReflectionUtils.getFieldValue(target, propertyName) != null) {
                return false;
            }
            break;
        }
        data.put("propertyName",propertyName);
        data.put("columnName",columnName);
        data.put("setMethod",setMethod);
        return true;
    }


    private Object getFieldValue(Object target, String propertyExpression) {
        ExpressionParser parser = new SpelExpressionParser();
        StandardEvaluationContext context = new StandardEvaluationContext();
        context.setVariable("object", target);
        // The first "#" is rewritten so the expression reads from the variable bound to target;
        // for example, #parentId becomes #object.parentId.
        return parser.parseExpression(propertyExpression.replaceFirst("#", "#object.")).getValue(context);
    }

    private BasicCrudDao getBasicCrudDao(Class classz) {
        SqlSessionFactory sqlSessionFactory = SpringContextUtil.getApplicationContext().getBean(SqlSessionFactory.class);
        Class daoClass;
        // Reads MyBatis Configuration's loadedResources reflectively. An entry containing
        // "interface", such as "interface a.b.UserDao", is treated as a mapper and trimmed to the
        // class name a.b.UserDao.
        Set<String> stringSet = (Set<String>) ReflectionUtils.getFieldValue(sqlSessionFactory.getConfiguration(), "loadedResources");
        for (String string : stringSet) {
            if (string.contains("interface")) {
                string = string.replace("interface", "").trim();
                try {
                    daoClass = Class.forName(string);
                    Class modelClass = ReflectionUtils.extractModelClass(daoClass);
                    // isAssignableFrom lets a DAO whose model is a superclass of classz match,
                    // which covers the CGLIB subclass passed from loadProperty. The first match in
                    // the set's iteration order wins.
                    if (modelClass != null && modelClass.isAssignableFrom(classz)) {
                        return (BasicCrudDao) SpringContextUtil.getApplicationContext().getBean(daoClass);
                    }
                } catch (ClassNotFoundException e) {
                    // A single class name that cannot be loaded ends the whole scan, and null is
                    // returned.
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Maps one operator to one criteria call. IN and NOT_IN fall back to eq and ne for a non-array
     * value. BETWEEN and NOT_BETWEEN use the first two array elements, and for a non-array value
     * add the fixed condition eq("1", 2) instead. IS_NULL and IS_NOT_NULL ignore value.
     */
    public static void loadOperator(ExpressionOperator operator, SqlLike sqlLike, String propertyName, Object value, BaseCriteria criteria) {
        switch (operator) {
            case IN:
                if (value.getClass().isArray()) {
                    criteria.in(propertyName, value);
                    break;
                } else {
                    criteria.eq(propertyName, value);
                    break;
                }
            case NOT_IN:
                if (value.getClass().isArray()) {
                    criteria.notIn(propertyName, value);
                    break;
                } else {
                    criteria.ne(propertyName, value);
                    break;
                }
            case LIKE:
                criteria.like(propertyName, value.toString(), sqlLike);
                break;
            case NOT_LIKE:
                criteria.notLike(propertyName, value.toString(), sqlLike);
                break;
            case EQUAL:
                criteria.eq(propertyName, value);
                break;
            case NOT_EQUAL:
                criteria.ne(propertyName, value);
                break;
            case IS_NULL:
                criteria.isNull(propertyName);
                break;
            case IS_NOT_NULL:
                criteria.isNotNull(propertyName);
                break;
            case LESS_THAN:
                criteria.lt(propertyName, value);
                break;
            case GREATER_THAN:
                criteria.gt(propertyName, value);
                break;
            case EQUAL_AND_LESS_THAN:
                criteria.le(propertyName, value);
                break;
            case EQUAL_AND_GREATER_THAN:
                criteria.ge(propertyName, value);
                break;
            case BETWEEN:
                if (value.getClass().isArray()) {
                    List list = Arrays.asList((Object[]) value);
                    criteria.between(propertyName, list.get(0), list.get(1));
                    break;
                } else {
                    criteria.eq("1", 2);
                    break;
                }
            case NOT_BETWEEN:
                if (value.getClass().isArray()) {
                    List list = Arrays.asList((Object[]) value);
                    criteria.notBetween(propertyName, list.get(0), list.get(1));
                    break;
                } else {
                    criteria.eq("1", 2);
                    break;
                }
            default:
                break;
        }
    }


    public static void loadOperator(Where where, String propertyName, Object value, BaseCriteria criteria) {
        loadOperator(where.operator(), where.sqlLike(), propertyName, value, criteria);
    }

	/**
	 * Replaces this thread's ignore list. With no arguments it stores an empty array, which
	 * checkClass treats as ignoring nothing.
	 */
	public static void ignoreLazyClass(Class... classZ){
    	THREAD_LOCAL.set(classZ);
	}
}
