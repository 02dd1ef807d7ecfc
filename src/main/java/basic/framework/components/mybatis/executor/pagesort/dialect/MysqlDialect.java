/*
 * Turns a query into MySQL page and count SQL, and builds the MyBatis foreach VALUES clause used
 * for batch inserts.
 */
package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * MySQL 方言
 *    使用 limit offset,rows 分页
 */
public class MysqlDialect implements Dialect {
    @Override
    public String getPageSql(String sql, long offset, int limit) {
        // A negative offset is clamped to 0, so offset -5 with limit 10 appends " limit 0,10";
        // offset 20 appends " limit 20,10".
        return sql + " limit " + Math.max(offset, 0) + "," + limit;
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
