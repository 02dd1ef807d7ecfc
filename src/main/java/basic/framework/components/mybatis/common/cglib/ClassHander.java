/*
 * Uses cglib's BeanGenerator to build a subclass of a source object's class that carries a
 * snapshot of the source's readable properties plus any properties added later. dynamicClass
 * collects names, types and values. addPropertys appends more. getObject generates the class once
 * and copies the values in through a BeanMap. The generated instance is cached until the next put
 * clears it, so adding a property after getObject causes a fresh class and instance on the
 * following call.
 */
package basic.framework.components.mybatis.common.cglib;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.cglib.beans.BeanGenerator;
import org.springframework.cglib.beans.BeanMap;

/**
 * 动态生成一个对象：原对象类的子类，带有原对象所有可读属性及其值，并可追加属性
 */
public class ClassHander {

    // 属性名到值
    private final Map<String, Object> values = new LinkedHashMap<>();
    // 属性名到类型
    private final Map<String, Class<?>> types = new LinkedHashMap<>();
    // 生成类的父类，即原对象的类，生成的类与其同包
    private final Class<?> superclass;
    // 生成的对象
    private Object object;

    private ClassHander(Class<?> superclass) {
        this.superclass = superclass;
    }

    /**
     * 以对象的所有可读属性创建
     */
    public static ClassHander dynamicClass(Object source) {
        ClassHander classHander = new ClassHander(source.getClass());
        for (PropertyDescriptor descriptor : BeanUtils.getPropertyDescriptors(source.getClass())) {
            // Skips the class property that comes from getClass, so it is neither redeclared nor
            // copied.
            if (descriptor.getReadMethod() != null && !"class".equals(descriptor.getName())) {
                // Values are read once through the getter, so later changes to the source are not
                // reflected in the generated object.
                Object value = org.springframework.util.ReflectionUtils.invokeMethod(descriptor.getReadMethod(), source);
                classHander.put(descriptor.getName(), descriptor.getPropertyType(), value);
            }
        }
        return classHander;
    }

    /**
     * 追加属性
     */
    public void addPropertys(String name, Object value) {
        // A null value has no class to take, so the property is declared as Object; a value of 5
        // gives type Integer.
        put(name, value == null ? Object.class : value.getClass(), value);
    }

    /**
     * 生成带有全部属性的对象
     */
    public Object getObject() {
        // A cached object is returned as is; put resets it to null, which forces regeneration with
        // the full property set.
        if (object == null) {
            BeanGenerator generator = new BeanGenerator();
            generator.setSuperclass(superclass);
            generator.setContextClass(superclass);
            BeanGenerator.addProperties(generator, types);
            object = generator.create();
            BeanMap beanMap = BeanMap.create(object);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Null values are skipped, so those properties keep the default of the generated
                // class.
                if (entry.getValue() != null) {
                    beanMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return object;
    }

    private void put(String name, Class<?> type, Object value) {
        // Putting an existing name replaces its type and value but keeps its original position in
        // both LinkedHashMaps.
        types.put(name, type);
        values.put(name, value);
        // The property set has changed, so the previously generated instance no longer matches and
        // is dropped.
        object = null;
    }
}
