/*
 * Routes each connection request through Spring's AbstractRoutingDataSource using the thread key
 * kept by DBContextHolder. It also copies the configured targets and default into that holder, so
 * dialect detection sees the same instances.
 */
package basic.framework.components.mybatis.route;

import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @Description: spring 托管的 动态设置当前数据源，
 * 同时将数据源同步到 DBContextHolder
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        // A null key, before putDataSource or after clearDBType, makes Spring use the default
        // target.
        return DBContextHolder.getDBType();
    }

    @Override
    public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
        super.setDefaultTargetDataSource(defaultTargetDataSource);
        // The holder also stores this default under "local".
        DBContextHolder.setDefaultTargetDataSource(defaultTargetDataSource);
    }

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        super.setTargetDataSources(targetDataSources);
        DBContextHolder.setDataSources(targetDataSources);
    }

}
