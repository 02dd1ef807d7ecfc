/*
 * Builds the paging, counting and batch-insert SQL text for DM by wrapping the caller's query or
 * row template in fixed string fragments.
 */
package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * DM 数据库方言
 */
public class DMDialect implements Dialect {
    @Override
    public String getPageSql(String sql, long offset, int limit) {
        // An offset of zero or below becomes 0, so offset 0 and limit 10 give "select top 0,10 *
        // from ( sql )".
        if(offset<=0){
            return "  select top 0,"+limit+" * from ( " +sql+" )";
        }else{
            return "  select top "+offset+","+limit+" * from ( " +sql+" )";
        }

    }

    @Override
    public String getCountSql(String sql) {
        return "select count(*) from (" + sql + ") tmp_count";
    }

    @Override
    public String insertBatchSql(String dataStr) {
        // Each element of the MyBatis "list" parameter becomes one parenthesised row, with rows
        // joined by commas.
        return " VALUES <foreach item=\"item\" collection=\"list\" separator=\",\">(" + dataStr + ")</foreach>";
    }
}
