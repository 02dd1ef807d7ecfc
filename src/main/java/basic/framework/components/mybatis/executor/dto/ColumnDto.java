/*
 * Mapping data for one entity field: column name, primary key, lazy and ignore flags, the @Column
 * annotation, Java type, and the ModelDto with the field and its accessors. Values are filled in
 * through setters. CrudProvider reads the column name and the lazy and ignore flags to build its
 * default select list.
 */
package basic.framework.components.mybatis.executor.dto;

import javax.persistence.Column;

/**
 * 实体字段对应的列信息
 */
public class ColumnDto {

    // 列名
    private String columnName;
    // 是否主键
    private boolean pk;
    // 是否懒加载
    private boolean lazy;
    // 是否忽略
    private boolean ignore;
    // 列名是否由字段名生成
    private boolean isDefault = true;
    // 字段上的 @Column 注解
    private Column column;
    // 字段类型
    private Class<?> javaType;
    // 字段及读写方法
    private ModelDto modelDto;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    /**
     * Lazy columns, like ignored ones, are left out of CrudProvider's default select list.
     */
    public boolean isLazy() {
        return lazy;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    /**
     * isDefault starts as true, so it stays true unless this is called with false.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public void setJavaType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public ModelDto getModelDto() {
        return modelDto;
    }

    public void setModelDto(ModelDto modelDto) {
        this.modelDto = modelDto;
    }
}
