/*
 * Builds DB2 paging, count and batch-insert SQL as plain string wrappers around the caller's SQL,
 * with the same text as the other top-based dialects.
 */
package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * @Description:    db2的方言
 * 一个数据库会有这么一个关系：一个数据库多个schema，一个schema多个表
 */
public class Db2Dialect implements Dialect {
    @Override
    public String getPageSql(String sql, long offset, int limit) {
        // A negative offset is written as 0; with offset 20 and limit 10 the text is "select top
        // 20,10 * from ( sql )".
        if(offset<=0){
            return "  select top 0,"+limit+" * from ( " +sql+" )";
        }else{
            return "  select top "+offset+","+limit+" * from ( " +sql+" )";
        }

    }

    @Override
    public String getCountSql(String sql) {
        // The count query wraps the whole query in a derived table named tmp_count.
        return "select count(*) from (" + sql + ") tmp_count";
    }

    @Override
    public String insertBatchSql(String dataStr) {
        return " VALUES <foreach item=\"item\" collection=\"list\" separator=\",\">(" + dataStr + ")</foreach>";
    }


}
