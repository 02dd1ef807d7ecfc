package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * sybase的方言
 *    使用 rownumber() over() 开窗函数进行分页
 */
public class SybaseDialect implements Dialect{
    @Override
    public String getPageSql(String sql, long offset, int limit) {

      // Offset counts rows skipped. For example, offset 20 and limit 10 select tbid 21 to 30.
      return "select * from (select rownumber() over() as tbid, a.* from ("+sql+") a) as b where b.tbid between " + (1+offset)+ " and " + (offset+limit);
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
