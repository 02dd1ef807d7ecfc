/*
 * Builds Oracle SQL: paging nests the query twice around ROWNUM, and batch inserts turn each list
 * item into a SELECT from dual.
 */
package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * 方言
 */
public class OracleDialect implements Dialect{
    @Override
    public String getPageSql(String originalSql, long offset, int limit) {
        // The inner query caps ROWNUM at offset+limit and the outer query drops the first offset
        // rows, so offset 20 and limit 10 give ROWNUM <= 30 and ROW_ID > 20, which is rows 21 to
        // 30.
        return "SELECT * FROM ("
                + " SELECT TMP.*, ROWNUM ROW_ID FROM ("
                + " " + originalSql + " ) TMP WHERE ROWNUM <="
                + (offset >= 1 ? (offset + limit) : limit) + ")"
                + " WHERE ROW_ID > " + offset;
    }

    @Override
    public String getCountSql(String sql) {
        return "select count(*) from (" + sql + ") tmp_count";
    }

    @Override
    public String insertBatchSql(String dataStr) {
        // Rows are joined with UNION ALL because each item's values come from its own select from
        // dual.
        return " select * from (" +
        " <foreach item=\"item\" collection=\"list\" separator=\" union all \"> " +
                " select " +dataStr+
                "  " +
        " from dual  </foreach>" +
        " )";
    }
}
