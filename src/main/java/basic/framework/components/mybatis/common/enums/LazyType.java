package basic.framework.components.mybatis.common.enums;

/**
 * 懒加载类型
 */
public enum LazyType {
    // 加载字段值
    PROPERTY,
    // 加载关联实体
    CLASS
}
