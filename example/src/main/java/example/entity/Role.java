/*
 * Entity mapped to table t_role, one row per role name. It is linked to its user through userId,
 * which the lazy roles query on User matches against the user's id.
 */
package example.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_role")
public class Role {
    @Id
    private Long id;
    private String roleName;
    /**
     * The lazy rule on User.getRoles fills this property from the user's id through the expression
     * #id.
     */
    private Long userId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
