/*
 * Tests the metadata and conversion helpers: entity descriptions built from the User and Role
 * classes, null checks on fields, where entries of a query object, deep cloning, annotation-driven
 * DTO conversion, lookup of enum constants by code, and the static Spring context holder. Source
 * and Target are local fixtures: Source names Target in its ConvetDto annotation and maps its
 * getLabel value onto Target's name property.
 */
package basic.framework.components.mybatis;

import basic.framework.components.mybatis.annotation.ConvetDto;
import basic.framework.components.mybatis.annotation.ConvetField;
import basic.framework.components.mybatis.common.enums.DBType;
import basic.framework.components.mybatis.common.enums.ExpressionOperator;
import basic.framework.components.mybatis.common.enums.SqlLike;
import basic.framework.components.mybatis.common.enums.WhereMethodIdentity;
import basic.framework.components.mybatis.common.utils.ConvetUtils;
import basic.framework.components.mybatis.common.utils.ModelUtils;
import basic.framework.components.mybatis.common.utils.SpringContextUtil;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.dto.EntityDto;
import basic.framework.components.mybatis.executor.dto.WhereDto;
import basic.framework.components.mybatis.fixture.Role;
import basic.framework.components.mybatis.fixture.Status;
import basic.framework.components.mybatis.fixture.TestConfig;
import basic.framework.components.mybatis.fixture.User;
import basic.framework.components.mybatis.fixture.UserDao;
import basic.framework.components.mybatis.fixture.UserQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.*;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = TestConfig.class)
public class ModelUtilsTest {

    @Autowired
    private UserDao userDao;

    @ConvetDto(Target.class)
    public static class Source {
        @ConvetField("name")
        public String getLabel() {
            return "converted";
        }
    }

    public static class Target {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void generateModelDtoReadsTheJpaAnnotations() {
        EntityDto user = ModelUtils.generateModelDto(User.class);
        assertEquals("t_user", user.getTableName());
        // The cols map keeps this fixed order and also holds remark, roles and roleNames, not only
        // the columns of the main select.
        assertEquals(Arrays.asList("id", "userName", "age", "status", "remark", "roles", "roleNames"), new ArrayList<>(user.getCols().keySet()));
        assertEquals("USER_NAME", user.getCols().get("userName").getColumnName());
        assertEquals("ID", user.getPrimaryKeyDto().getColumnName());
        // remark is marked lazy, which is why the default select in CrudDaoTest omits it.
        assertTrue(user.getCols().get("remark").isLazy());
        assertFalse(user.getCols().get("age").isLazy());

        EntityDto role = ModelUtils.generateModelDto(Role.class);
        assertEquals("role", role.getTableName());
        // label is flagged ignore, which matches the null label the DAO returns for a role.
        assertEquals("owner_id", role.getCols().get("userId").getColumnName());
        assertTrue(role.getCols().get("label").isIgnore());
        // assertSame shows the description for the class of an entity loaded by the DAO is the
        // very object built for User.class, so descriptions are cached and shared.
        assertSame(user, ModelUtils.generateModelDto(userDao.getEntityList(EntityCriteria.build()).get(0).getClass()));
    }

    @Test
    public void fieldValuesWhereNamesAndClones() {
        User user = new User();
        // False for an object with no field set and for null; true once any field, here age, has a
        // value.
        assertFalse(ModelUtils.checkFieldValueNotNull(user));
        assertFalse(ModelUtils.checkFieldValueNotNull(null));
        user.setAge(7);
        assertTrue(ModelUtils.checkFieldValueNotNull(user));

        List<String> names = new ArrayList<>();
        // An empty UserQuery still yields three where entries, named user_name, id and status in
        // that order.
        for (WhereDto whereDto : ModelUtils.getWhereDtos(new UserQuery())) {
            names.add(whereDto.getWhere().name());
        }
        assertEquals(Arrays.asList("user_name", "id", "status"), names);

        // The clone is a distinct object carrying the same age 7.
        User clone = ModelUtils.deepCloneObject(user);
        assertNotSame(user, clone);
        assertEquals(Integer.valueOf(7), clone.getAge());
        // Cloning a Source yields null rather than a copy.
        assertNull(ModelUtils.deepCloneObject(new Source()));
    }

    @Test
    public void convetDtoFillsTheTargetOfItsAnnotation() {
        // Conversion only fills the class named by ConvetDto: Source to Target gives name
        // "converted", Source to User gives null, and Target, which has no ConvetDto, gives null.
        assertEquals("converted", ConvetUtils.convetDtoForEntity(new Source(), Target.class).getName());
        assertNull(ConvetUtils.convetDtoForEntity(new Source(), User.class));
        assertNull(ConvetUtils.convetDtoForEntity(new Target(), Target.class));
    }

    @Test
    public void enumsFindTheirConstantsByCode() {
        // getTypeByCode returns null when no constant matches, and the match is case-sensitive and
        // includes spaces, as left versus LEFT and " not between " show.
        assertEquals(DBType.DB2, DBType.getTypeByCode("DB2/LINUXX8664"));
        assertEquals(DBType.SQL_SERVER, DBType.getTypeByCode("Microsoft SQL Server"));
        assertNull(DBType.getTypeByCode("H2"));
        assertEquals(ExpressionOperator.NOT_BETWEEN, ExpressionOperator.getTypeByCode(" not between "));
        assertNull(ExpressionOperator.getTypeByCode("="));
        assertEquals(SqlLike.LEFT, SqlLike.getTypeByCode("left"));
        assertNull(SqlLike.getTypeByCode("LEFT"));
        assertEquals(WhereMethodIdentity.GET_ENTITY_LIST, WhereMethodIdentity.getTypeByCode("getEntityList"));
        assertNull(WhereMethodIdentity.getTypeByCode(""));
    }

    @Test
    public void enumColumnsAreReadAndWrittenByCode() {
        // The criteria accepts the enum directly and reads LOCKED back as the enum, while
        // getValueById returns the raw stored value 0 for that row.
        List<User> locked = userDao.getEntityList(EntityCriteria.build().eq("status", Status.LOCKED));
        assertEquals(1, locked.size());
        assertEquals(Status.LOCKED, locked.get(0).getStatus());
        assertEquals(0, userDao.getValueById(2L, "status"));
    }

    @Test
    public void springContextUtilServesStaticCallers() {
        // Beans can be fetched by name or through the held ApplicationContext from code that is
        // not injected.
        assertTrue(SpringContextUtil.getBean("userDao") instanceof UserDao);
        assertNotNull(SpringContextUtil.getApplicationContext().getBean(UserDao.class));
    }
}
