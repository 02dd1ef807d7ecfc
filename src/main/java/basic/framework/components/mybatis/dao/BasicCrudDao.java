package basic.framework.components.mybatis.dao;

import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.mapper.CrudProvider;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 通用 DAO，业务 DAO 继承该接口即可：XxxDao extends BasicCrudDao&lt;Xxx&gt;
 */
public interface BasicCrudDao<T> {

    /**
     * 按条件获取实体
     */
    @SelectProvider(type = CrudProvider.class, method = "getEntity")
    T getEntity(BaseCriteria criteria);

    /**
     * 按条件获取实体列表
     */
    @SelectProvider(type = CrudProvider.class, method = "getEntityList")
    List<T> getEntityList(BaseCriteria criteria);

    /**
     * 按主键获取某列的值
     */
    @SelectProvider(type = CrudProvider.class, method = "getValueById")
    Object getValueById(@Param("id") Object id, @Param("columnName") String columnName);
}
