/*
 * Appends an order by clause built from a Spring Data Sort, one entry per order.
 */
package basic.framework.components.mybatis.common.utils;

import org.springframework.data.domain.Sort;

/**
 * SQL 工具类
 */
public class SqlUtils {

    private SqlUtils() {
    }

    /**
     * 在 SQL 后追加排序，属性名即列名
     */
    public static String applySorting(String sql, Sort sort) {
        StringBuilder sb = new StringBuilder();
        for (Sort.Order order : sort) {
            // The first order opens the clause and later orders are joined by commas, so age desc
            // then name asc gives " order by age desc, name asc". An unsorted Sort adds nothing.
            sb.append(sb.length() == 0 ? " order by " : ", ")
                    .append(order.getProperty()).append(order.isAscending() ? " asc" : " desc");
        }
        return sql + sb;
    }
}
