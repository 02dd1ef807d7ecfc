/*
 * Rewrites each Executor.query call before it runs, gathering a BaseCriteria from the parameter,
 * from registered WherePlugin beans and from any @Query-annotated parameter object. loadEntity
 * turns @Query getters into conditions and swaps the parameter for an object carrying an ec
 * property; replaceColumnNames expands a [columnNames] placeholder. The criteria text is then
 * wrapped around or appended to the SQL, loadCriteriaParams binds its values under ec, and sorting
 * is applied. Every change is written back into the invocation's argument array, which proceed
 * then uses.
 */
package basic.framework.components.mybatis.executor.intercetor;

import basic.framework.components.mybatis.annotation.Query;
import basic.framework.components.mybatis.common.cglib.ClassHander;
import basic.framework.components.mybatis.common.utils.ClassUtils;
import basic.framework.components.mybatis.common.utils.ModelUtils;
import basic.framework.components.mybatis.common.utils.ReflectionUtils;
import basic.framework.components.mybatis.common.utils.SqlUtils;
import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.dto.EntityDto;
import basic.framework.components.mybatis.executor.dto.WhereDto;
import basic.framework.components.mybatis.executor.intercetor.plugin.WherePlugin;
import basic.framework.components.mybatis.executor.lazy.LazyProxy;
import basic.framework.components.mybatis.executor.mapper.CrudProvider;
import basic.framework.components.mybatis.executor.pagesort.PageSortHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Intercepts({@Signature(
        type = Executor.class,
        method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}
)})
public class WhereInterceptor implements BaseInterceptor {

    Logger logger = LoggerFactory.getLogger(this.getClass());

    // Optional injection leaves this null when no WherePlugin beans exist, hence the isEmpty
    // checks before each loop.
    @Autowired(required = false)
    private List<WherePlugin> wherePlugins;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        MappedStatement ms = (MappedStatement) args[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()];
        Object parameter = args[BaseInterceptor.Index.PARAMETER_INDEX.getAnInt()];
        BaseCriteria criteria = ClassUtils.findObjectFromParams(parameter, BaseCriteria.class);
        // With plugins present a criteria is always created, so each befour hook has one to add to
        // even when the caller passed none.
        if (!CollectionUtils.isEmpty(wherePlugins)) {
            if (criteria == null) {
                criteria = EntityCriteria.build();
            }
            for (WherePlugin wherePlugin : wherePlugins) {
                wherePlugin.befour(invocation, criteria);
            }
        }
        // Runs before the SQL is built so conditions from a @Query object are part of the criteria
        // text below.
        criteria = loadEntity(parameter, args, criteria);

        BoundSql boundSql = replaceColumnNames(invocation, ms.getBoundSql(parameter));
        if (criteria != null) {
            String sql = null;
            if (!StringUtils.isEmpty(criteria.getSqlSegment())) {
                // True wraps the statement as a subquery aliased t and filters it; false joins the
                // criteria after the SQL with AND, which only forms valid SQL when that SQL ends
                // in a WHERE condition.
                if (criteria.getContain()) {
                    sql = String.format(" select t.* from ( %s ) t where  %s", boundSql.getSql(), criteria.toString());
                } else {
                    sql = String.format("%s AND %s", boundSql.getSql(), criteria.toString());
                }
                // Parameters are bound only when there is condition text; an empty segment keeps
                // the SQL unchanged but still lets sorting apply.
                loadCriteriaParams(ms, boundSql, args, criteria);
            } else {
                sql = boundSql.getSql();
            }
            if (criteria.getSort() != null) {
                sql = SqlUtils.applySorting(sql, criteria.getSort());
            }
            // The copy starts from the original statement but carries the final SQL, which already
            // holds any columns expanded by replaceColumnNames, and replaces the statement that
            // method stored in args.
            args[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = PageSortHelper.copyFromNewSql(ms, boundSql, sql);
        }
        if (!CollectionUtils.isEmpty(wherePlugins)) {
            for (WherePlugin wherePlugin : wherePlugins) {
                wherePlugin.after(invocation);
            }
        }
        // Invocation.getArgs returns the array proceed uses, so every replacement made in args
        // above takes effect here.
        return invocation.proceed();
    }

    /**
     * 替换列名
     *
     * @param boundSql
     * @return
     */
    private BoundSql replaceColumnNames(Invocation invocation, BoundSql boundSql) {
        String sql = boundSql.getSql();
        if (sql.contains("[columnNames]")) {
            Object[] args = invocation.getArgs();
            MappedStatement ms = (MappedStatement) args[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()];
            // The column list comes from the first result map's type; the rewritten statement is
            // stored in args and a fresh BoundSql taken from it, so the caller sees the expanded
            // SQL.
            Class classZ = ms.getResultMaps().get(0).getType();
            EntityDto entityDto = ModelUtils.generateModelDto(classZ);
            sql = sql.replace("[columnNames]", CrudProvider.loadColumnNames(entityDto));

            Object parameter = args[BaseInterceptor.Index.PARAMETER_INDEX.getAnInt()];
            ms = PageSortHelper.copyFromNewSql(ms, boundSql, sql);
            args[BaseInterceptor.Index.MAPPED_STATEMENT_INDEX.getAnInt()] = ms;
            return ms.getBoundSql(parameter);
        }
        return boundSql;
    }

    /**
     * 载入传入参数
     *
     * @param parameter
     */
    private BaseCriteria loadEntity(Object parameter, Object[] args, BaseCriteria criteria) {
        Object query = null;
        if (parameter != null && parameter instanceof MapperMethod.ParamMap) {
            MapperMethod.ParamMap<Object> paramMap = (MapperMethod.ParamMap<Object>) parameter;
            // When several ParamMap values are @Query objects the last one iterated wins, and a
            // parameter that is itself annotated overrides them all.
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                Object paramValue = entry.getValue();
                if (paramValue != null && paramValue.getClass().getAnnotation(Query.class) != null) {
                    query = paramValue;
                }
            }
        }
        if (parameter != null && parameter.getClass().getAnnotation(Query.class) != null) {
            query = parameter;
        }
        if (query != null) {
            if (criteria == null) {
                criteria = EntityCriteria.build();
            }
            List<WhereDto> whereDtos = ModelUtils.getWhereDtos(query);
            for (WhereDto whereDto : whereDtos) {
                try {
                    Object value = whereDto.getMethod().invoke(query);
                    // Null getter results are skipped, so an unset query field adds no condition;
                    // a getter that throws is logged and its condition dropped.
                    if (value == null) {
                        continue;
                    }
                    LazyProxy.loadOperator(whereDto.getWhere(), whereDto.getWhere().name(), value, criteria);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            //填充值到参数
            ClassHander dynamicObj = ClassHander.dynamicClass(query);
            try {
                // The criteria's name-value pairs are attached under ec, the same prefix
                // loadCriteriaParams uses for its parameter mappings.
                dynamicObj.addPropertys("ec", criteria.getParamNameValuePairs());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            //为了处理多个参数的mapper方法参数包含实体对象，则会是paramMap的问题
            if (!(parameter instanceof MapperMethod.ParamMap)) {
                args[BaseInterceptor.Index.PARAMETER_INDEX.getAnInt()] = dynamicObj.getObject();
            } else {
                MapperMethod.ParamMap<Object> paramMap = (MapperMethod.ParamMap<Object>) parameter;
                // MyBatis stores each argument under both its name and a generic paramN key, so
                // every entry equal to the query is replaced; put on an existing key is no
                // structural change, so doing it while iterating does not fail.
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    Object paramValue = entry.getValue();
                    if (paramValue != null && paramValue.equals(query)) {
                        paramMap.put(entry.getKey(), dynamicObj.getObject());
                    }
                }
            }
        }
        return criteria;
    }

    /**
     * 载入 criteria 相关参数
     *
     * @param ms
     * @param boundSql
     * @param args
     * @param criteria
     */
    private void loadCriteriaParams(MappedStatement ms, BoundSql boundSql, Object[] args, BaseCriteria criteria) {
        // The original mappings are copied to a new list and the criteria's mappings appended
        // after them, matching the criteria placeholders that follow the original SQL.
        List<ParameterMapping> parameterMappingList = new ArrayList<>(boundSql.getParameterMappings());
        MapperMethod.ParamMap paramMap = null;
        Object parameter = args[BaseInterceptor.Index.PARAMETER_INDEX.getAnInt()];
        // The ParamMap test must precede the plain Map test because ParamMap is itself a HashMap.
        // A bare criteria parameter is swapped for a map holding only ec, while the bound SQL gets
        // a new empty ParamMap as its parameter object; a plain Map leaves paramMap null.
        if (parameter instanceof BaseCriteria) {
            Map map = new HashMap(0);
            map.put("ec", criteria.getParamNameValuePairs());
            args[BaseInterceptor.Index.PARAMETER_INDEX.getAnInt()] = map;

            paramMap = new MapperMethod.ParamMap();
        } else if (parameter instanceof MapperMethod.ParamMap) {
            paramMap = (MapperMethod.ParamMap) parameter;
            paramMap.put("ec", criteria.getParamNameValuePairs());
        } else if (parameter instanceof Map) {
            Map map = (Map) parameter;
            map.put("ec", criteria.getParamNameValuePairs());
        }
        Map<String, Object> paramNameValuePairs = criteria.getParamNameValuePairs();
        for (Map.Entry<String, Object> stringObjectEntry : paramNameValuePairs.entrySet()) {
            // Each pair becomes a mapping named ec.<key>, typed by the value's class or String
            // when null; e.g. a pair p1 with Integer 5 becomes ec.p1 of type Integer, resolved
            // from the ec entry set above.
            ParameterMapping parameterMapping = new ParameterMapping.Builder(ms.getConfiguration(), "ec." + stringObjectEntry.getKey(),
                    stringObjectEntry.getValue() == null ? String.class : stringObjectEntry.getValue().getClass()
            ).build();
            parameterMappingList.add(parameterMapping);
        }
        // Both fields are overwritten by reflection on this same BoundSql, which intercept later
        // passes to PageSortHelper.copyFromNewSql.
        ReflectionUtils.setFieldValue(boundSql, "parameterMappings", parameterMappingList);
        ReflectionUtils.setFieldValue(boundSql, "parameterObject", paramMap);
    }


    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {

    }
}
