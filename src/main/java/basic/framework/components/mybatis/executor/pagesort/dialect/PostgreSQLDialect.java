/*
 * Turns a query into PostgreSQL page and count SQL, and builds the MyBatis foreach VALUES clause
 * used for batch inserts.
 */
package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * PostgreSQL 方言
 *    使用 limit rows offset offset 分页
 */
public class PostgreSQLDialect implements Dialect {
    @Override
    public String getPageSql(String sql, long offset, int limit) {
        // Limit comes before offset here: offset 20, limit 10 appends " limit 10 offset 20", and a
        // negative offset becomes 0.
        return sql + " limit " + limit + " offset " + Math.max(offset, 0);
    }

    @Override
    public String getCountSql(String sql) {
        return "select count(*) from (" + sql + ") tmp_count";
    }

    @Override
    public String insertBatchSql(String dataStr) {
        return " VALUES <foreach item=\"item\" collection=\"list\" separator=\",\">(" + dataStr + ")</foreach>";
    }
}
