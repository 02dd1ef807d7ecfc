/*
 * Turns an entity class into a cached EntityDto by reflection: the table name, one ColumnDto per
 * readable and writable field keyed by field name, and the primary key. generateModelDto maps a
 * proxy class back to its base class, builds the description once per class and keeps it in
 * COL_MAP. checkFieldValueNotNull and getWhereDtos both start from that cached description and
 * call the stored getters on a live entity. getWhereDtos also fills in an empty @Where name by
 * rewriting the annotation in place through changeAnnotationValue. deepCloneObject is a separate
 * copy helper built on Java serialization.
 */
package basic.framework.components.mybatis.common.utils;

import basic.framework.components.mybatis.annotation.Ignore;
import basic.framework.components.mybatis.annotation.Lazy;
import basic.framework.components.mybatis.annotation.Where;
import basic.framework.components.mybatis.executor.dto.ColumnDto;
import basic.framework.components.mybatis.executor.dto.EntityDto;
import basic.framework.components.mybatis.executor.dto.ModelDto;
import basic.framework.components.mybatis.executor.dto.PrimaryKeyDto;
import basic.framework.components.mybatis.executor.dto.WhereDto;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

/**
 * 实体对象工具类。
 */
public class ModelUtils {
    // 实体信息缓存
    private static final Map<Class<?>, EntityDto> COL_MAP = new ConcurrentHashMap<Class<?>, EntityDto>();

    // 隐藏构造方法
    private ModelUtils() {
    }

    /**
     * 根据实体类的Class对象生成实体信息。
     *
     * @param modelClass Class对象
     * @return 该实体类的信息Dto
     */
    public static EntityDto generateModelDto(Class<?> modelClass) {
        // 代理类则取回原始类
        String className = modelClass.getCanonicalName();
        // A canonical name such as "com.a.User$$EnhancerByCGLIB$$1" is cut at the first "$$" to
        // "com.a.User" and reloaded, so proxies share the cache entry of their base class. If the
        // cut name cannot be loaded, the stack trace is printed and the proxy class itself is
        // used.
        if (className.contains("$$")) {
            className = className.substring(0, className.indexOf("$$"));
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The get and the later put are separate steps, so concurrent first calls for one class
        // may each build an EntityDto, and the later put replaces the earlier one.
        EntityDto entityDto = COL_MAP.get(modelClass);
        // 缓存中没有则组装
        if (entityDto == null) {
            entityDto = new EntityDto();
            entityDto.setTableName(extractTableName(modelClass));
            List<ModelDto> fields = getAllFieldsExcludeTransient(modelClass);
            // getAllFieldsExcludeTransient always returns a list, possibly empty, so an entity
            // with no matching properties yields an EntityDto with no columns.
            assert fields != null;
            for (ModelDto modelDto : fields) {
                Id id = modelDto.getAnnotation(Id.class);
                GeneratedValue generatedValue = modelDto.getAnnotation(GeneratedValue.class);
                Column column = modelDto.getAnnotation(Column.class);
                Lazy lazy = modelDto.getAnnotation(Lazy.class);
                Ignore ignore = modelDto.getAnnotation(Ignore.class);

                ColumnDto columnDto = new ColumnDto();
                if (lazy != null) {
                    columnDto.setLazy(true);
                }
                if (ignore != null) {
                    columnDto.setIgnore(true);
                }
                String dbName = null;
                // A non-empty @Column name is used verbatim. Otherwise the field name goes through
                // HumpUtils.humpToLine and is upper-cased. Only the explicit case sets default to
                // false.
                if ((column != null) && (!StringUtils.isEmpty(column.name()))) {
                    dbName = column.name();
                    columnDto.setDefault(false);
                } else {
                    dbName = HumpUtils.humpToLine(
                            modelDto.getField().getName()).toUpperCase();
                }
                if (column != null) {
                    columnDto.setColumn(column);
                }
                // Each @Id field replaces the PrimaryKeyDto set before it, so with several @Id
                // fields the last one processed is kept.
                loadPrimaryKey(modelDto, id, dbName, generatedValue, entityDto);
                columnDto.setColumnName(dbName);
                columnDto.setPk(id != null);
                columnDto.setJavaType(modelDto.getField().getType());
                columnDto.setModelDto(modelDto);
                // Columns are keyed by Java field name, not column name; the same field name seen
                // twice keeps only the later ColumnDto.
                entityDto.getCols().put(modelDto.getField().getName(),
                        columnDto);
            }
            COL_MAP.put(modelClass, entityDto);
        }
        return entityDto;
    }

    /**
     * 加载主键
     *
     * @param modelDto       设置查询结果字段的Dto对象
     * @param id             字段是否为主键的标识
     * @param dbName         数据库中的别名
     * @param generatedValue 主键生成策略注解
     * @param entityDto      设置SQL来源的Dto对象
     */
    private static void loadPrimaryKey(ModelDto modelDto, Id id, String dbName, GeneratedValue generatedValue,
                                       EntityDto entityDto) {
        if (id != null) {
            PrimaryKeyDto primaryKeyDto = new PrimaryKeyDto();
            primaryKeyDto.setPropertyName(modelDto.getField().getName());
            primaryKeyDto.setColumnName(dbName);
            if (generatedValue != null) {
                primaryKeyDto.setGenerationType(generatedValue.strategy());
            }
            entityDto.setPrimaryKeyDto(primaryKeyDto);
        }
    }

    /**
     * 获取实体类所有带有读写方法的非瞬时字段。
     *
     * @param modelClass 实体类对象
     * @return 该实体类所有的非瞬时字段
     */
    private static List<ModelDto> getAllFieldsExcludeTransient(
            Class<?> modelClass) {
        List<ModelDto> modelDtoList = new ArrayList<ModelDto>();
        List<Field> fields = ReflectionUtils.getAllFieldsExcludeTransient(modelClass);
        PropertyDescriptor[] propertyDescriptors = BeanUtils.getPropertyDescriptors(modelClass);
        for (Field field : fields) {
            for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                // A field matches a property either by the same name or as "is" plus the property
                // name, ignoring case. For example, field "isActive" matches property "active"
                // because "isActive".equalsIgnoreCase("isactive") holds.
                if (field.getName().equals(propertyDescriptor.getName())
                        || field.getName().equalsIgnoreCase(String.format("is%s", propertyDescriptor.getName()))) {
                    Method getMethod = propertyDescriptor.getReadMethod();
                    Method setMethod = propertyDescriptor.getWriteMethod();
                    // Properties lacking either a getter or a setter are skipped, so read-only and
                    // write-only fields never become columns.
                    if (getMethod != null
                            && setMethod != null) {
                        ModelDto modelDto = new ModelDto();
                        modelDto.setField(field);
                        modelDto.setGetMethod(getMethod);
                        modelDto.setSetMethod(setMethod);
                        if (modelDto.getGetMethod() != null) {
                            modelDtoList.add(modelDto);
                        }
                    }
                }
            }
        }
        return modelDtoList;
    }

    /**
     * 提取表名。
     *
     * @param modelClass 实体类Class对象
     * @return 获取实体类注解中的表名
     */
    private static String extractTableName(Class<?> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        // A @Table name made only of blanks counts as absent and falls through to the name derived
        // from the class.
        if (table != null && table.name().trim().length() > 0) {
            return table.name();
        }
        String tableName = HumpUtils.humpToLine(modelClass.getSimpleName());

        // 有可能获取到类似于"Xxx$$EnhancerBySpringCGLIB$$..."的代理类名
        if (modelClass.getSimpleName().contains("$")) {
            // The derived name is cut at its first "$", dropping the proxy suffix of generated
            // class names.
            tableName = tableName.substring(0, tableName.indexOf("$"));
        }

        // 去除多余下滑线
        while (tableName.startsWith("_")) {
            // Leading underscores are stripped one at a time, for example "__user" becomes "_user"
            // and then "user".
            tableName = tableName.substring(1);
        }
        return tableName;
    }


    /**
     * 判断实体是否存在非空字段
     */
    public static <T> boolean checkFieldValueNotNull(T entity) {
        // Returns true as soon as one mapped getter returns a non-null value; a null entity, or
        // one whose getters all return null, gives false.
        if (null == entity) {
            return false;
        }
        boolean isNotNull = false;
        EntityDto entityDto = generateModelDto(entity.getClass());
        for (Map.Entry<String, ColumnDto> stringColumnDtoEntry : entityDto.getCols().entrySet()) {
            ColumnDto columnDto = stringColumnDtoEntry.getValue();
            Method getMethod = columnDto.getModelDto().getGetMethod();
            try {
                Object val = getMethod.invoke(entity);
                if (val == null) {
                    continue;
                }
                isNotNull = true;
                break;
            } catch (IllegalAccessException e) {
                continue;
            } catch (InvocationTargetException e) {
                continue;
            }
        }
        return isNotNull;
    }


    public static <T> List<WhereDto> getWhereDtos(T entity) {
        if (null == entity) {
            return null;
        }
        List<WhereDto> whereDtos = new ArrayList<>();
        EntityDto entityDto = generateModelDto(entity.getClass());
        for (Map.Entry<String, ColumnDto> stringColumnDtoEntry : entityDto.getCols().entrySet()) {
            WhereDto whereDto = new WhereDto();
            ColumnDto columnDto = stringColumnDtoEntry.getValue();
            Field field = columnDto.getModelDto().getField();
            Method getMethod = columnDto.getModelDto().getGetMethod();

            Where where = field.getAnnotation(Where.class);
            if (where == null) {
                where = getMethod.getAnnotation(Where.class);
            }
            if (where != null) {
                // @Column is looked up the same way as @Where: the field first, then the getter.
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    column = getMethod.getAnnotation(Column.class);
                }
                // An empty @Where name is replaced by the @Column name when it has one, otherwise
                // by humpToLine of the field name without upper-casing. The new name is written
                // into the annotation instance itself, so later reads of that instance see it.
                if ("".equals(where.name())) {
                    if (column == null || "".equals(column.name())) {
                        changeAnnotationValue(where, "name", HumpUtils.humpToLine(field.getName()));
                    } else {
                        changeAnnotationValue(where, "name", column.name());
                    }
                }
                whereDto.setWhere(where);
                whereDto.setMethod(getMethod);
                whereDtos.add(whereDto);
            }
        }
        return whereDtos;
    }

    /**
     * 修改java对象的注解值
     */
    public static Object changeAnnotationValue(Annotation annotation, String key, Object newValue) {
        // Works only on annotation instances backed by a java.lang.reflect.Proxy whose handler has
        // a "memberValues" map of member names to values; any other handler fails with
        // IllegalStateException.
        Object handler = Proxy.getInvocationHandler(annotation);
        Field f;
        try {
            f = handler.getClass().getDeclaredField("memberValues");
        } catch (NoSuchFieldException | SecurityException e) {
            throw new IllegalStateException(e);
        }
        f.setAccessible(true);
        Map<String, Object> memberValues;
        try {
            memberValues = (Map<String, Object>) f.get(handler);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Object oldValue = memberValues.get(key);
        // The member must already have a value of exactly the same class as newValue. For example,
        // replacing a String name with another String works, while an Integer or an unknown key
        // throws IllegalArgumentException. The old value is returned.
        if (oldValue == null || oldValue.getClass() != newValue.getClass()) {
            throw new IllegalArgumentException();
        }
        memberValues.put(key, newValue);
        return oldValue;
    }

    /**
     * Copies obj by writing it to a byte array with Java serialization and reading it back, so obj
     * and everything it reaches must be Serializable.
     */
    public static <T> T deepCloneObject(T obj) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(obj);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Serialization failures, including a non-serializable member, print the stack trace
            // and give null instead of a copy.
            e.printStackTrace();
        }
        return null;
    }
}
