/*
 * Primary key of an entity: the field name, the column name used in CrudProvider.getValueById's
 * WHERE clause, and the JPA generation strategy.
 */
package basic.framework.components.mybatis.executor.dto;

import javax.persistence.GenerationType;

/**
 * 主键信息
 */
public class PrimaryKeyDto {

    // 主键字段名
    private String propertyName;
    // 主键列名
    private String columnName;
    // 主键生成策略
    private GenerationType generationType;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setGenerationType(GenerationType generationType) {
        this.generationType = generationType;
    }
}
