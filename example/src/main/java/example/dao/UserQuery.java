/*
 * Query object for UserDao.find. Each @Where field names a column and an operator, so setting
 * olderThan to 28 asks for rows with age above 28.
 */
package example.dao;

import basic.framework.components.mybatis.annotation.Query;
import basic.framework.components.mybatis.annotation.Where;
import basic.framework.components.mybatis.common.enums.ExpressionOperator;

@Query
public class UserQuery {
    @Where(operator = ExpressionOperator.GREATER_THAN, name = "age")
    private Integer olderThan;

    public Integer getOlderThan() {
        return olderThan;
    }

    public void setOlderThan(Integer olderThan) {
        this.olderThan = olderThan;
    }
}
