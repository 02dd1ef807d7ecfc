/*
 * Mapper for Role that adds nothing to the generic criteria queries.
 */
package example.dao;

import basic.framework.components.mybatis.dao.BasicCrudDao;
import example.entity.Role;

public interface RoleDao extends BasicCrudDao<Role> {
}
