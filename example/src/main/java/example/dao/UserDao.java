/*
 * Mapper for User with the generic queries, plus one annotated query whose conditions come from a
 * UserQuery.
 */
package example.dao;

import basic.framework.components.mybatis.dao.BasicCrudDao;
import example.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface UserDao extends BasicCrudDao<User> {

    @Select("select [columnNames] from t_user where 1=1")
    List<User> find(UserQuery query);
}
