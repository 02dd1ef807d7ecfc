/*
 * Concrete criteria type; build() starts an empty one for chaining.
 */
package basic.framework.components.mybatis.executor.criteria;

/**
 * 实体查询条件
 */
public class EntityCriteria extends BaseCriteria {

    public static EntityCriteria build() {
        return new EntityCriteria();
    }
}
