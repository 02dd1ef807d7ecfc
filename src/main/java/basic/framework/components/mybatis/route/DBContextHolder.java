/*
 * Keeps a per-thread data source key and a static registry of data sources, so that routing and
 * dialect choice agree on which database is in use. The registry comes from DynamicDataSource
 * setters. Otherwise, the first Spring DataSource bean becomes the default. getDialect resolves
 * the current data source, detects its product type once per hashCode through JDBC metadata, and
 * maps that type's prefix to a Dialect. Any failure falls back to MySQL.
 */
package basic.framework.components.mybatis.route;

import basic.framework.components.mybatis.common.enums.DBType;
import basic.framework.components.mybatis.common.utils.SpringContextUtil;
import basic.framework.components.mybatis.executor.pagesort.PageSortHelper;
import basic.framework.components.mybatis.executor.pagesort.dialect.Dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 静态的dbtype 管理类，只做简单的路由
 * 需要自己手动切换数据源
 */

public class DBContextHolder {
    protected static Logger logger = LoggerFactory.getLogger(DBContextHolder.class);

    /**
     * 构造函数
     */
    private DBContextHolder(){
    }

    /**管理 单前线程上的db 的数据源 设置提供方法 通过注解自动 设定数据源*/
    private static ThreadLocal<String> contextHolder = new ThreadLocal<>();
    /**默认的数据源*/
    private static Object defaultTargetDataSource = null;
    /**预设的数据源map*/
    private static Map<Object, Object> targetDataSources = new HashMap<>();
    /**管理所有的 dbtype*/
    private static Map<Integer, DBType> dbTypeMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * 向容器中放 数据源   dbkey
     * @param datasource
     */
    public static void putDataSource(String datasource) {
        // The key stays bound to the current thread until clearDBType removes it, so a reused pool
        // thread keeps the previous key unless it is cleared.
        contextHolder.set(datasource);
    }

    /**
     * 获取 dbkey
     * @return
     */
    public static String getDBType() {
        return contextHolder.get();
    }

    public static DBType getDBTypeString() {
        return  getDBTypeString((DataSource) getDataSource());
    }
    /**
     * 根据数据源信息获得数据库类型
     * @param dataSource    数据源信息
     * @return  返回 数据库类型
     */
    public static DBType getDBTypeString(DataSource dataSource) {

        //如果为空返回mysql
        if(dataSource!=null){
            //根据 hashcode获取dbtype
            DBType dbType = dbTypeMap.get(dataSource.hashCode());
            // A cache miss opens a real connection only to read the product name, and the result
            // is cached under the data source's hashCode.
            if (dbType == null){

                try(Connection connection=dataSource.getConnection()) {
                    DatabaseMetaData data = connection.getMetaData();

                    String dbname= data.getDatabaseProductName();

                    dbType= DBType.getTypeByCode( dbname);
                    //以hashcode 为key 将dbtype 放入map
                    dbTypeMap.put(dataSource.hashCode(),dbType);

                    return  dbType;
                }catch (SQLException e){
                    // The failure result is not cached, so a later call tries the connection
                    // again.
                    return  DBType.MYSQL;
                }
            }else{
                return dbType;
            }
        }else {
            // A null data source, for example one with no default and no Spring context, is
            // treated as MySQL.
            return DBType.MYSQL;
        }
    }

    /**
     * 根据dbtype信息获取 方言方法实现
     * @return
     */
    public static Dialect getDialect(){
        try {

            // Any exception, such as an unknown prefix, retries with the MySQL dialect. If that
            // also fails, the error is logged and null is returned.
            return PageSortHelper.getDialect(getDBTypeString().getPrefix());
        }
        catch (Exception e){
            try {
                return PageSortHelper.getDialect(DBType.MYSQL.getPrefix());
            }
            catch (Exception e2){
                logger.error(e2.getMessage(), e2);
            }
        }
        return  null;
    }

    /**
     * 设置数据源集合
     * @param dataSources
     */
    public static void setDataSources(Map<Object, Object> dataSources) {
        targetDataSources.putAll(dataSources);
    }

    /**
     * 获取当前使用的数据源
     */
    public static Object getDataSource() {
        // The first DataSource bean is picked lazily, only while no default is set. Which bean is
        // first depends on the order of the map returned by getBeansOfType.
        if(defaultTargetDataSource == null && SpringContextUtil.getApplicationContext() != null) {
            //获取所有的数据源
            Map<String, DataSource> dataSourceMap = SpringContextUtil.getApplicationContext().getBeansOfType(DataSource.class);
            //将获取到的第一个数据源作为默认数据源
            if(!dataSourceMap.isEmpty()) {
                defaultTargetDataSource = dataSourceMap.values().iterator().next();
            }
        }
        // 按当前线程的key查找数据源，找不到则使用默认数据源
        Object db =  targetDataSources.get(contextHolder.get());
        // An unset thread key or an unregistered key resolves to the default, so
        // putDataSource("x") with no "x" entry still yields the default data source.
        return  db==null? defaultTargetDataSource:db;
    }

    /**
     * 清理数据源
     */
    public static void clearDBType(){
        contextHolder.remove();
    }

    /**
     * 设置默认数据源
     *
     * @param defaultTargetDataSource
     */
    public static void setDefaultTargetDataSource(Object defaultTargetDataSource) {
        DBContextHolder.defaultTargetDataSource = defaultTargetDataSource;
        // The default is also registered under "local", so putDataSource("local") selects it
        // explicitly.
        targetDataSources.put("local", defaultTargetDataSource);
    }
}
