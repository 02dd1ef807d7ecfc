/*
 * Spring-wired JUnit tests that run criteria queries against the user fixture table and check both
 * the returned ids and the SQL last captured in TestConfig.AFTER_SQL. Most checks pass results
 * through the ids helper, which keeps list order, so tests that compare lists set an explicit
 * sort. The assertions imply fixture ages 30, 25 and 35 for ids 1, 2 and 3, names alice, bob and
 * carol, and a null remark only on id 3. The PLUGIN_AGE value is removed after each test so the
 * extra condition it adds cannot filter the rows of a later test.
 */
package basic.framework.components.mybatis;

import basic.framework.components.mybatis.common.enums.ExpressionOperator;
import basic.framework.components.mybatis.common.enums.SqlLike;
import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.lazy.LazyProxy;
import basic.framework.components.mybatis.fixture.Status;
import basic.framework.components.mybatis.fixture.TestConfig;
import basic.framework.components.mybatis.fixture.User;
import basic.framework.components.mybatis.fixture.UserDao;
import basic.framework.components.mybatis.fixture.UserQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import static basic.framework.components.mybatis.common.enums.ExpressionOperator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = TestConfig.class)
public class CriteriaTest {

    @Autowired
    private UserDao userDao;

    @After
    public void clearPlugin() {
        TestConfig.PLUGIN_AGE.remove();
    }

    /**
     * Collects ids in the order of the list; static and package-visible so CrudDaoTest and
     * RouteTest reuse it.
     */
    static List<Long> ids(List<User> users) {
        List<Long> ids = new ArrayList<>();
        users.forEach(user -> ids.add(user.getId()));
        return ids;
    }

    /**
     * Adds exactly one condition through LazyProxy.loadOperator with SqlLike.DEFAULT, sorts by id
     * so list equality is stable, and returns the matching ids.
     */
    private List<Long> ids(ExpressionOperator operator, String column, Object value) {
        BaseCriteria criteria = EntityCriteria.build();
        LazyProxy.loadOperator(operator, SqlLike.DEFAULT, column, value, criteria);
        criteria.setSort(Sort.by("id"));
        return ids(userDao.getEntityList(criteria));
    }

    @Test
    public void everyOperatorOfLoadOperatorFiltersRows() {
        assertEquals(Arrays.asList(1L), ids(EQUAL, "age", 30));
        assertEquals(Arrays.asList(2L, 3L), ids(NOT_EQUAL, "age", 30));
        assertEquals(Arrays.asList(2L), ids(LESS_THAN, "age", 30));
        assertEquals(Arrays.asList(3L), ids(GREATER_THAN, "age", 30));
        assertEquals(Arrays.asList(1L, 2L), ids(EQUAL_AND_LESS_THAN, "age", 30));
        assertEquals(Arrays.asList(1L, 3L), ids(EQUAL_AND_GREATER_THAN, "age", 30));
        assertEquals(Arrays.asList(3L), ids(IS_NULL, "remark", null));
        assertEquals(Arrays.asList(1L, 2L), ids(IS_NOT_NULL, "remark", null));
        // With DEFAULT matching, "o" is found inside bob and carol but not alice, giving ids 2 and
        // 3.
        assertEquals(Arrays.asList(2L, 3L), ids(LIKE, "user_name", "o"));
        assertEquals(Arrays.asList(1L), ids(NOT_LIKE, "user_name", "o"));
        // IN accepts a primitive int array, a boxed array or a single value; a single value
        // behaves like a one-element list, so age 30 keeps only id 1.
        assertEquals(Arrays.asList(2L, 3L), ids(IN, "age", new int[]{25, 35}));
        assertEquals(Arrays.asList(1L), ids(IN, "age", 30));
        assertEquals(Arrays.asList(1L), ids(NOT_IN, "age", new Integer[]{25, 35}));
        assertEquals(Arrays.asList(2L, 3L), ids(NOT_IN, "age", 30));
        // BETWEEN takes a two-element array: 26 to 35 keeps ages 30 and 35 (ids 1 and 3), and
        // NOT_BETWEEN keeps age 25 (id 2).
        assertEquals(Arrays.asList(1L, 3L), ids(BETWEEN, "age", new Object[]{26, 35}));
        assertEquals(Arrays.asList(2L), ids(NOT_BETWEEN, "age", new Object[]{26, 35}));
        // A scalar given to BETWEEN matches no rows instead of throwing.
        assertEquals(Arrays.asList(), ids(BETWEEN, "age", 30));
    }

    @Test
    public void containWrapsTheStatementAndSortOrdersRows() {
        // With contain set, the captured SQL shows the generated select wrapped as derived table
        // t, with the where and order by applied to the outer query.
        BaseCriteria criteria = EntityCriteria.build().gt("age", 20);
        criteria.setContain(true);
        criteria.setSort(Sort.by(Sort.Direction.DESC, "age"));
        // Age descending orders 35, 30, 25, which is ids 3, 1, 2.
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(userDao.findAll(criteria)));
        String sql = TestConfig.AFTER_SQL.get();
        assertTrue(sql, sql.startsWith(" select t.* from ( select ID AS id, USER_NAME AS userName, AGE AS age, STATUS AS status from t_user"));
        assertTrue(sql, sql.endsWith(") t where  age > ? order by age desc"));
    }

    @Test
    public void queryObjectAddsConditionsOfItsNonNullWhereProperties() {
        // Only the non-null properties become conditions; the captured SQL lists them as age, id
        // and status, and minAge 31 with ACTIVE leaves only id 3.
        UserQuery query = new UserQuery();
        query.setIds(new Long[]{1L, 2L, 3L});
        query.setState(Status.ACTIVE);
        query.setMinAge(31);
        assertEquals(Arrays.asList(3L), ids(userDao.findByQuery(query)));
        assertTrue(TestConfig.AFTER_SQL.get().endsWith("where age >= ? AND id in (?, ?, ?) AND status = ?"));

        // A fresh query with only userName "b" and minAge 0 matches only id 2, so the name
        // property also reaches the SQL.
        query = new UserQuery();
        query.setUserName("b");
        query.setMinAge(0);
        assertEquals(Arrays.asList(2L), ids(userDao.findByQuery(query)));
    }

    @Test
    public void queryObjectAndCriteriaAmongParams() {
        UserQuery query = new UserQuery();
        query.setUserName("a");
        query.setMinAge(20);
        // Query-object conditions and the criteria's conditions are applied together; name "a",
        // minAge 20 and age < 100 leave only id 1.
        assertEquals(Arrays.asList(1L), ids(userDao.findByParams(query, EntityCriteria.build().lt("age", 100))));
        query.setUserName(null);
        // Clearing userName drops that condition, and the LOCKED status criterion alone leaves id
        // 2.
        assertEquals(Arrays.asList(2L), ids(userDao.findByParams(query, EntityCriteria.build().eq("status", Status.LOCKED))));
    }

    @Test
    public void wherePluginAddsToEveryQueryAndAfterSeesTheFinalSql() {
        // With PLUGIN_AGE at 25 both the plain list and the query-object search return only id 2,
        // and the captured SQL ends with age = ?, so AFTER_SQL sees the statement after the plugin
        // has added its condition.
        TestConfig.PLUGIN_AGE.set(25);
        assertEquals(Arrays.asList(2L), ids(userDao.getEntityList(EntityCriteria.build())));
        assertTrue(TestConfig.AFTER_SQL.get().endsWith("WHERE 1=1 AND age = ?"));
        UserQuery query = new UserQuery();
        query.setMinAge(0);
        assertEquals(Arrays.asList(2L), ids(userDao.findByQuery(query)));
    }

    @Test
    public void emptyCriteriaLeavesTheSqlAlone() {
        // Three rows and SQL ending at WHERE 1=1 show an empty criteria adds no condition.
        assertEquals(3, userDao.getEntityList(EntityCriteria.build()).size());
        assertTrue(TestConfig.AFTER_SQL.get().endsWith("FROM t_user WHERE 1=1"));
    }

    @Test
    public void placeholdersAndKeysFollowTheConditionOrder() {
        BaseCriteria criteria = EntityCriteria.build().eq("a", 1).in("b", new int[]{2, 3}).isNull("c")
                .notBetween("d", 4, 5).like("e", "x", SqlLike.LEFT).notLike("f", "x", SqlLike.RIGHT)
                .like("g", "x", SqlLike.DEFAULT).like("h", "x%y", SqlLike.CUSTOM);
        assertEquals("a = ? AND b in (?, ?) AND c is null  AND d not between ? and ? AND e like ? AND f not like ? "
                + "AND g like ? AND h like ?", criteria.toString());
        // Each value gets the next paramN key in condition order; in and not between take one key
        // per value and is null takes none, so eight conditions use nine keys.
        assertEquals(Arrays.asList("param1", "param2", "param3", "param4", "param5", "param6", "param7", "param8", "param9"),
                new ArrayList<>(criteria.getParamNameValuePairs().keySet()));
        // The stored like values show the wrapping: LEFT puts % in front, RIGHT after, DEFAULT on
        // both sides, and CUSTOM keeps "x%y" as given.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, "%x", "x%", "%x%", "x%y"),
                new ArrayList<>(criteria.getParamNameValuePairs().values()));
    }
}
