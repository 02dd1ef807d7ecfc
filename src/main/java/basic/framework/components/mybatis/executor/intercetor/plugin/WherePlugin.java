package basic.framework.components.mybatis.executor.intercetor.plugin;

import basic.framework.components.mybatis.executor.criteria.BaseCriteria;

import org.apache.ibatis.plugin.Invocation;

/**
 * 在select语句注入where条件
 */
public interface WherePlugin {

    /**
     * 插件插入前
     *
     * @param invocation
     * @param baseCriteria
     */
    void befour(Invocation invocation, BaseCriteria baseCriteria);

    /**
     * 插件插入后
     *
     * @param invocation
     */
    void after(Invocation invocation);

}
