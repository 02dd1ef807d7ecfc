/*
 * Spring-wired tests of the DAO reads, lazy loading of single properties, related objects and
 * lists, and an XML mapper statement, run against the user and role fixture tables. The user
 * helper fetches one user by user_name, and several tests inspect TestConfig.AFTER_SQL to see
 * which statement ran last. LazyProxy.ignoreLazyClass with no arguments resets the ignore list
 * after each test, and the last test calls it the same way to turn loading back on.
 */
package basic.framework.components.mybatis;

import basic.framework.components.mybatis.common.enums.SqlLike;
import basic.framework.components.mybatis.common.utils.ReflectionUtils;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.lazy.LazyProxy;
import basic.framework.components.mybatis.fixture.Role;
import basic.framework.components.mybatis.fixture.RoleDao;
import basic.framework.components.mybatis.fixture.Status;
import basic.framework.components.mybatis.fixture.TestConfig;
import basic.framework.components.mybatis.fixture.User;
import basic.framework.components.mybatis.fixture.UserDao;

import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = TestConfig.class)
public class CrudDaoTest {

    @Autowired
    private UserDao userDao;
    @Autowired
    private RoleDao roleDao;
    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @After
    public void clearIgnoreList() {
        LazyProxy.ignoreLazyClass();
    }

    private User user(String name) {
        return userDao.getEntity(EntityCriteria.build().eq("user_name", name));
    }

    @Test
    public void daoMethodsReadRowsAndColumns() {
        // Names containing c (alice, carol), age from 30 to 35 and not 40, and id below 5 leave
        // ids 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), CriteriaTest.ids(userDao.getEntityList(EntityCriteria.build().like("user_name", "c", SqlLike.DEFAULT).ge("age", 30).le("age", 35).ne("age", 40).lt("id", 5))));
        User bob = user("bob");
        assertEquals(Long.valueOf(2), bob.getId());
        assertEquals(Integer.valueOf(25), bob.getAge());
        // getValueById takes a column name and returns the raw column value, age 30 for id 1.
        assertEquals(30, userDao.getValueById(1L, "AGE"));

        // addColumnName narrows the select to the listed columns in the order added, so age is not
        // read and stays null.
        User narrowed = userDao.getEntity(EntityCriteria.build().addColumnName("user_name").addColumnName("id").eq("id", 3L));
        assertEquals("carol", narrowed.getUserName());
        assertNull(narrowed.getAge());
        assertTrue(TestConfig.AFTER_SQL.get().startsWith("SELECT user_name AS userName, id AS id FROM t_user"));
    }

    @Test
    public void lazyPropertyOfTheSameRowIsReadByPrimaryKeyOnce() {
        User alice = user("alice");
        // The first select leaves out remark, so the field stays null until its getter runs.
        assertTrue(TestConfig.AFTER_SQL.get().startsWith("SELECT ID AS id, USER_NAME AS userName, AGE AS age, STATUS AS status FROM"));
        assertNull(ReflectionUtils.getFieldValue(alice, "remark"));
        // The first getRemark call loads the value from the database.
        assertEquals("likes tea", alice.getRemark());
        // After clearing the captured SQL a second read leaves AFTER_SQL null, so the loaded value
        // is kept and no statement runs again.
        TestConfig.AFTER_SQL.remove();
        assertEquals("likes tea", alice.getRemark());
        assertNull(TestConfig.AFTER_SQL.get());
    }

    @Test
    public void lazyClassListAndPropertyListByAnotherColumn() {
        User alice = user("alice");
        // Alice has two roles with editor second, and getRoleNames returns the names in the same
        // order; carol gets an empty list rather than null.
        assertEquals("editor", alice.getRoles().get(1).getRoleName());
        assertEquals(2, alice.getRoles().size());
        assertEquals(Arrays.asList("admin", "editor"), alice.getRoleNames());
        assertTrue(user("carol").getRoles().isEmpty());
    }

    @Test
    public void lazyClassAndPropertyByPrimaryKey() {
        Role viewer = roleDao.getEntity(EntityCriteria.build().eq("role_name", "viewer"));
        // userId 2 is read from column owner_id, label is an ignored column and stays null, and
        // userName and user are loaded through that id, giving bob aged 25.
        assertEquals(Long.valueOf(2), viewer.getUserId());
        assertNull(viewer.getLabel());
        assertEquals("bob", viewer.getUserName());
        assertEquals(Integer.valueOf(25), viewer.getUser().getAge());
    }

    @Test
    public void ignoredLazyClassLoadsNothingOnThisThread() {
        // While User is ignored its remark does not load, yet Role's lazy userName still loads.
        LazyProxy.ignoreLazyClass(User.class);
        User bob = user("bob");
        assertNull(bob.getRemark());
        assertEquals("bob", roleDao.getEntity(EntityCriteria.build().eq("id", 3L)).getUserName());
        LazyProxy.ignoreLazyClass();
        // Once the list is cleared the same bob instance loads its remark on demand.
        assertEquals("bob note", bob.getRemark());
    }

    @Test
    public void mapperXmlReadsAndWritesEnumsByCode() {
        try (SqlSession session = sqlSessionFactory.openSession()) {
            // The XML statement takes the enum as its argument and maps the status column back to
            // Status.LOCKED.
            List<User> locked = session.selectList("userMapper.byStatus", Status.LOCKED);
            assertEquals(Arrays.asList(2L), CriteriaTest.ids(locked));
            assertEquals(Status.LOCKED, locked.get(0).getStatus());
        }
    }
}
