package basic.framework.components.mybatis.executor.pagesort.dialect;

/**
 * @Description: 数据库方言
 */
public interface Dialect {

    /**
     * 获取限制条件结果
     *
     * @param sql
     * @param offset
     * @param limit
     * @return
     */
    String getPageSql(String sql,long offset,int limit);

    /**
     * 获取分页查询结果数量
     * @param sql
     * @return
     */
    String getCountSql(String sql);


    /**
     * Builds the row part of a batch insert; dataStr is repeated once per item of the list
     * parameter.
     */
    String insertBatchSql(String dataStr);

}
