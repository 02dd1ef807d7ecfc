/*
 * Generates the base SELECT for each BasicCrudDao method from the calling mapper's entity
 * metadata. ProviderContext gives the mapper interface, ReflectionUtils finds its entity type, and
 * ModelUtils builds the EntityDto. getEntity and getEntityList produce the same text ending in
 * WHERE 1=1, so the conditions WhereInterceptor appends can start with AND. getValueById selects
 * one column by primary key.
 */
package basic.framework.components.mybatis.executor.mapper;

import basic.framework.components.mybatis.common.utils.ModelUtils;
import basic.framework.components.mybatis.common.utils.ReflectionUtils;
import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.dto.ColumnDto;
import basic.framework.components.mybatis.executor.dto.EntityDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.annotation.ProviderContext;

/**
 * BasicCrudDao 的 SQL 提供者，条件由 WhereInterceptor 以 AND 追加
 */
public class CrudProvider {

    /**
     * 实体映射的列（排除懒加载和忽略的列），每列为 "列名 AS 属性名"
     */
    public static String loadColumnNames(EntityDto entityDto) {
        List<String> columns = new ArrayList<>();
        for (Map.Entry<String, ColumnDto> entry : entityDto.getCols().entrySet()) {
            ColumnDto columnDto = entry.getValue();
            if (!columnDto.isLazy() && !columnDto.isIgnore()) {
                // The column is aliased to its field name so MyBatis can map it to the property by
                // name, for example user_name AS userName.
                columns.add(columnDto.getColumnName() + " AS " + entry.getKey());
            }
        }
        return String.join(", ", columns);
    }

    public String getEntity(ProviderContext context, BaseCriteria criteria) {
        // Same SQL as the list query; returning a single row is left to MyBatis's single-result
        // handling.
        return getEntityList(context, criteria);
    }

    public String getEntityList(ProviderContext context, BaseCriteria criteria) {
        EntityDto entityDto = getEntityDto(context);
        String columns = loadColumnNames(entityDto);
        // An explicit column list replaces the default one completely, so lazy or ignored columns
        // can be selected this way.
        if (criteria != null && !criteria.getColumnNames().isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String columnName : criteria.getColumnNames()) {
                names.add(aliasColumn(entityDto, columnName));
            }
            columns = String.join(", ", names);
        }
        // WHERE 1=1 keeps the statement valid when no conditions follow.
        return "SELECT " + columns + " FROM " + entityDto.getTableName() + " WHERE 1=1";
    }

    public String getValueById(ProviderContext context, Map<String, Object> params) {
        EntityDto entityDto = getEntityDto(context);
        // columnName is inserted into the text as given, while id is bound as a parameter through
        // #{id}.
        return "SELECT " + params.get("columnName") + " FROM " + entityDto.getTableName()
                + " WHERE " + entityDto.getPrimaryKeyDto().getColumnName() + " = #{id}";
    }

    private static EntityDto getEntityDto(ProviderContext context) {
        // extractModelClass gives null for a mapper that does not declare BasicCrudDao<T>
        // directly.
        return ModelUtils.generateModelDto(ReflectionUtils.extractModelClass(context.getMapperType()));
    }

    /**
     * 映射的列加上属性名别名，其他原样返回
     */
    private static String aliasColumn(EntityDto entityDto, String columnName) {
        for (Map.Entry<String, ColumnDto> entry : entityDto.getCols().entrySet()) {
            // Matching ignores case but keeps the caller's spelling, so "USER_NAME AS userName" is
            // produced for a user_name column. Names that match no column come back without an
            // alias.
            if (entry.getValue().getColumnName().equalsIgnoreCase(columnName)) {
                return columnName + " AS " + entry.getKey();
            }
        }
        return columnName;
    }
}
