/*
 * Builds query conditions fluently. Each operator method turns its value or values into ?
 * placeholders, records the values under generated names, and stores one condition string of
 * column, operator code and placeholders. Because values are stored in placeholder order, the
 * names in getParamNameValuePairs line up with the ? marks of getSqlSegment. Column names, the
 * contain flag and a Sort travel along for whatever builds the final SQL. Every call appends to
 * the same instance, so a criteria reused for a second query keeps its earlier conditions and
 * parameters.
 */
package basic.framework.components.mybatis.executor.criteria;

import basic.framework.components.mybatis.common.enums.ExpressionOperator;
import basic.framework.components.mybatis.common.enums.SqlLike;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Sort;

/**
 * 查询条件：条件之间以 AND 连接，每个值为一个 ? 占位符，
 * 值按占位符顺序存放在 paramNameValuePairs 中，由 WhereInterceptor 以 ec.&lt;key&gt; 绑定
 */
public abstract class BaseCriteria {

    /**
     * Parameter names are this prefix plus a 1-based count: param1, param2 and so on.
     */
    private static final String PARAM_NAME_PREFIX = "param";

    // 条件列表
    private final List<String> conditions = new ArrayList<>();
    // 参数名到值，按占位符顺序
    private final Map<String, Object> paramNameValuePairs = new LinkedHashMap<>();
    // 查询的列，为空则查询全部
    private final List<String> columnNames = new ArrayList<>();
    // 是否将原查询作为子查询包装
    private boolean contain;
    // 排序
    private Sort sort;

    /**
     * The column name is copied into the condition as given; only the value becomes a bound
     * parameter.
     */
    public BaseCriteria eq(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.EQUAL, placeholder(value));
    }

    public BaseCriteria ne(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.NOT_EQUAL, placeholder(value));
    }

    public BaseCriteria lt(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.LESS_THAN, placeholder(value));
    }

    public BaseCriteria gt(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.GREATER_THAN, placeholder(value));
    }

    public BaseCriteria le(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.EQUAL_AND_LESS_THAN, placeholder(value));
    }

    public BaseCriteria ge(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.EQUAL_AND_GREATER_THAN, placeholder(value));
    }

    /**
     * value 为数组，每个元素一个占位符
     */
    public BaseCriteria in(String columnName, Object value) {
        // Any Java array works, primitive arrays included, because java.lang.reflect.Array reads
        // it. {1, 2, 3} gives (?, ?, ?) with three parameters, an empty array gives (), and a
        // non-array makes Array.getLength throw IllegalArgumentException.
        return addCondition(columnName, ExpressionOperator.IN, placeholders(value));
    }

    public BaseCriteria notIn(String columnName, Object value) {
        return addCondition(columnName, ExpressionOperator.NOT_IN, placeholders(value));
    }

    public BaseCriteria like(String columnName, String value, SqlLike sqlLike) {
        // The wildcard goes into the bound value, not the SQL, so like("user_name", "al", RIGHT)
        // binds "al%".
        return addCondition(columnName, ExpressionOperator.LIKE, placeholder(likeValue(value, sqlLike)));
    }

    public BaseCriteria notLike(String columnName, String value, SqlLike sqlLike) {
        return addCondition(columnName, ExpressionOperator.NOT_LIKE, placeholder(likeValue(value, sqlLike)));
    }

    public BaseCriteria isNull(String columnName) {
        // Adds no placeholder and no parameter; the operator code alone ends the condition.
        return addCondition(columnName, ExpressionOperator.IS_NULL, "");
    }

    public BaseCriteria isNotNull(String columnName) {
        return addCondition(columnName, ExpressionOperator.IS_NOT_NULL, "");
    }

    public BaseCriteria between(String columnName, Object value1, Object value2) {
        // Java evaluates left to right, so value1 gets the lower parameter number. between("age",
        // 20, 30) on a fresh criteria binds param1 = 20 and param2 = 30.
        return addCondition(columnName, ExpressionOperator.BETWEEN, placeholder(value1) + " and " + placeholder(value2));
    }

    public BaseCriteria notBetween(String columnName, Object value1, Object value2) {
        return addCondition(columnName, ExpressionOperator.NOT_BETWEEN, placeholder(value1) + " and " + placeholder(value2));
    }

    /**
     * 添加查询的列
     */
    public BaseCriteria addColumnName(String columnName) {
        // CrudProvider adds a property alias to names that match a mapped column and uses other
        // names unchanged.
        columnNames.add(columnName);
        return this;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * 以 AND 连接的条件，没有条件则为空字符串
     */
    public String getSqlSegment() {
        return String.join(" AND ", conditions);
    }

    @Override
    public String toString() {
        // Shows the conditions with ? marks, not the bound values.
        return getSqlSegment();
    }

    public Map<String, Object> getParamNameValuePairs() {
        return paramNameValuePairs;
    }

    public boolean getContain() {
        return contain;
    }

    public void setContain(boolean contain) {
        this.contain = contain;
    }

    public Sort getSort() {
        return sort;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    private BaseCriteria addCondition(String columnName, ExpressionOperator operator, String placeholders) {
        // The operator code is concatenated with no added spaces, so any spacing comes from
        // getCode().
        conditions.add(columnName + operator.getCode() + placeholders);
        return this;
    }

    private String placeholder(Object value) {
        // The name is computed from the size before the put, so the n-th value becomes paramN.
        // Entries are never removed, so a name is never reused; after eq then like the map holds
        // param1 and param2.
        paramNameValuePairs.put(PARAM_NAME_PREFIX + (paramNameValuePairs.size() + 1), value);
        return "?";
    }

    private String placeholders(Object array) {
        StringBuilder sb = new StringBuilder("(");
        // Each element gets its own placeholder, with a comma between elements.
        for (int i = 0; i < Array.getLength(array); i++) {
            sb.append(i == 0 ? "" : ", ").append(placeholder(Array.get(array, i)));
        }
        return sb.append(")").toString();
    }

    /**
     * Any SqlLike other than LEFT, RIGHT and DEFAULT leaves the value unchanged, so the caller's
     * own wildcards apply.
     */
    private static String likeValue(String value, SqlLike sqlLike) {
        switch (sqlLike) {
            case LEFT:
                return "%" + value;
            case RIGHT:
                return value + "%";
            case DEFAULT:
                return "%" + value + "%";
            default:
                return value;
        }
    }
}
