/*
 * Supports rewriting a statement's SQL for paging or sorting. getDialect loads a Dialect by naming
 * convention, and copyFromNewSql clones a MappedStatement around replacement SQL while keeping the
 * original parameter bindings.
 */
package basic.framework.components.mybatis.executor.pagesort;

import basic.framework.components.mybatis.executor.pagesort.dialect.Dialect;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlSource;

/**
 * 分页排序辅助类
 */
public class PageSortHelper {

    private PageSortHelper() {
    }

    /**
     * 按前缀创建方言：dialect 包下的 &lt;prefix&gt;Dialect 类
     */
    public static Dialect getDialect(String prefix) throws Exception {
        // Prefix "X" loads the class XDialect from the Dialect package, which must have a
        // no-argument constructor; lookup and construction failures propagate as exceptions.
        return (Dialect) Class.forName(Dialect.class.getPackage().getName() + "." + prefix + "Dialect").newInstance();
    }

    /**
     * 复制 MappedStatement，新的 SqlSource 以新 SQL、原 BoundSql 的参数映射和附加参数生成 BoundSql
     */
    public static MappedStatement copyFromNewSql(MappedStatement ms, BoundSql boundSql, String sql) {
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        Map<String, Object> additionalParameters = boundSql.getAdditionalParameters();
        // Every BoundSql this source produces uses the fixed new sql and the original parameter
        // mappings, so the new SQL must keep the same ? order. Additional parameters, such as
        // foreach values, are copied so those mappings still resolve.
        SqlSource sqlSource = parameterObject -> {
            BoundSql newBoundSql = new BoundSql(ms.getConfiguration(), sql, parameterMappings, parameterObject);
            additionalParameters.forEach(newBoundSql::setAdditionalParameter);
            return newBoundSql;
        };
        // Id, result maps, cache and key settings are copied so the clone behaves like the
        // original apart from its SQL.
        MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), sqlSource, ms.getSqlCommandType())
                .resource(ms.getResource())
                .statementType(ms.getStatementType())
                .resultMaps(ms.getResultMaps())
                .parameterMap(ms.getParameterMap())
                .keyGenerator(ms.getKeyGenerator())
                .timeout(ms.getTimeout())
                .fetchSize(ms.getFetchSize())
                .resultSetType(ms.getResultSetType())
                .cache(ms.getCache())
                .flushCacheRequired(ms.isFlushCacheRequired())
                .useCache(ms.isUseCache());
        if (ms.getKeyProperties() != null) {
            // The statement holds key properties as an array, but the builder takes them as one
            // comma-separated string.
            builder.keyProperty(String.join(",", ms.getKeyProperties()));
        }
        return builder.build();
    }
}
