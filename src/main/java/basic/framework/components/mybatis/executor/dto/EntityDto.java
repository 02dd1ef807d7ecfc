/*
 * Holds the table of one entity class and its columns keyed by field name. cols is a
 * LinkedHashMap, so CrudProvider lists columns in the order they were added.
 */
package basic.framework.components.mybatis.executor.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实体信息：表名、按字段顺序的列、主键
 */
public class EntityDto {

    // 表名
    private String tableName;
    // 字段名到列信息，保持字段顺序
    private final Map<String, ColumnDto> cols = new LinkedHashMap<>();
    // 主键
    private PrimaryKeyDto primaryKeyDto;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the live map with no setter, so callers fill it directly.
     */
    public Map<String, ColumnDto> getCols() {
        return cols;
    }

    public PrimaryKeyDto getPrimaryKeyDto() {
        return primaryKeyDto;
    }

    public void setPrimaryKeyDto(PrimaryKeyDto primaryKeyDto) {
        this.primaryKeyDto = primaryKeyDto;
    }
}
