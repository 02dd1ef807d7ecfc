/*
 * Entity mapped to table t_user. Its roles list is not loaded with the scalar properties; it is
 * filled on demand by the @Lazy rule declared on its getter. The rule loads Role entities as a
 * list.
 */
package example.entity;

import basic.framework.components.mybatis.annotation.Lazy;
import basic.framework.components.mybatis.annotation.Property;
import basic.framework.components.mybatis.common.enums.LazyType;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_user")
public class User {
    @Id
    private Long id;
    private String userName;
    private Integer age;
    /**
     * Stays null until the lazy rule loads it or setRoles is called.
     */
    private List<Role> roles;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    // 第一次调用时按 t_role.user_id = 本用户 id 查询
    @Lazy(type = LazyType.CLASS, classZ = Role.class, isList = true,
            propertys = @Property(propertyName = "userId", propertyExpression = "#id"))
    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        // Shows the name followed by the age in parentheses, so a user x aged 31 prints as x(31),
        // and a missing age prints as null.
        return userName + "(" + age + ")";
    }
}
