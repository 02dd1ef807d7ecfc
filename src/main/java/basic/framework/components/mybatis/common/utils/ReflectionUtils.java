/*
 * Reflection helpers built on Spring's ReflectionUtils. They list the instance fields of a class
 * hierarchy, read and write fields and call methods including private members of superclasses, and
 * find the entity type of a BasicCrudDao interface. The field and method helpers throw
 * IllegalArgumentException when the name is not found, while extractModelClass returns null.
 */
package basic.framework.components.mybatis.common.utils;

import basic.framework.components.mybatis.dao.BasicCrudDao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

/**
 * 反射工具类
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * 获取类及其父类的字段，排除静态、transient 和带有 @Transient 注解的字段，父类字段在前
     */
    public static List<Field> getAllFieldsExcludeTransient(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks up from the class itself and stops at Object; an interface has a null superclass,
        // so the loop runs once for it.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> declared = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && field.getAnnotation(Transient.class) == null) {
                    declared.add(field);
                }
            }
            // Inserting each level at index 0 puts superclass fields first. For B extends A, A's
            // fields come before B's, each group in getDeclaredFields order.
            fields.addAll(0, declared);
        }
        return fields;
    }

    /**
     * 读取对象字段值（含父类的私有字段）
     */
    public static Object getFieldValue(Object object, String fieldName) {
        // The lookup starts on the runtime class, so a subclass field hides a superclass field of
        // the same name.
        return org.springframework.util.ReflectionUtils.getField(findField(object.getClass(), fieldName), object);
    }

    /**
     * 设置对象字段值（含父类的私有字段）
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {
        org.springframework.util.ReflectionUtils.setField(findField(object.getClass(), fieldName), object, value);
    }

    /**
     * 调用对象的方法（含父类的私有方法），parameterTypes 为 null 时调用无参方法
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object[] args) {
        // Spring's findMethod searches the class and its supertypes by name and parameter types.
        Method method = org.springframework.util.ReflectionUtils.findMethod(object.getClass(), methodName, parameterTypes);
        if (method == null) {
            throw new IllegalArgumentException("No method " + methodName + " on " + object.getClass());
        }
        // makeAccessible allows private methods to be invoked, and Spring's invokeMethod rethrows
        // checked reflection exceptions as unchecked ones.
        org.springframework.util.ReflectionUtils.makeAccessible(method);
        return org.springframework.util.ReflectionUtils.invokeMethod(method, object, args);
    }

    /**
     * 获取继承 BasicCrudDao&lt;T&gt; 的 DAO 接口的实体类型 T，没有则返回 null
     */
    public static Class<?> extractModelClass(Class<?> daoClass) {
        // Only interfaces declared directly by daoClass are examined, so for UserDao this finds
        // BasicCrudDao<User> and returns User.class. A DAO that extends BasicCrudDao through
        // another interface yields null.
        for (Type type : daoClass.getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == BasicCrudDao.class) {
                Type modelType = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A type variable or a parameterized argument is not a Class, so it also gives
                // null.
                return modelType instanceof Class ? (Class<?>) modelType : null;
            }
        }
        return null;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        Field field = org.springframework.util.ReflectionUtils.findField(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("No field " + fieldName + " on " + clazz);
        }
        // Makes private fields readable and writable before the caller uses them.
        org.springframework.util.ReflectionUtils.makeAccessible(field);
        return field;
    }
}
