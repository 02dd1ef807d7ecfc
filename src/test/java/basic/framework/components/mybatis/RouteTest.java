/*
 * Tests data source routing and dialect selection: a key put in DBContextHolder redirects DAO
 * queries, the database type is read from connection metadata, and each DBType prefix names a
 * Dialect class. The proxy helper builds JDK dynamic proxies that count calls and either return a
 * fixed result or throw it, so type detection is tested without a real database. The key is
 * cleared after each test so later tests use the main data source.
 */
package basic.framework.components.mybatis;

import basic.framework.components.mybatis.common.enums.DBType;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.pagesort.PageSortHelper;
import basic.framework.components.mybatis.executor.pagesort.dialect.Dialect;
import basic.framework.components.mybatis.executor.pagesort.dialect.MysqlDialect;
import basic.framework.components.mybatis.executor.pagesort.dialect.OracleDialect;
import basic.framework.components.mybatis.executor.pagesort.dialect.PostgreSQLDialect;
import basic.framework.components.mybatis.executor.pagesort.dialect.SybaseDialect;
import basic.framework.components.mybatis.fixture.TestConfig;
import basic.framework.components.mybatis.fixture.UserDao;
import basic.framework.components.mybatis.route.DBContextHolder;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.*;

@RunWith(SpringRunner.class)
@ContextConfiguration(classes = TestConfig.class)
public class RouteTest {

    @Autowired
    private UserDao userDao;

    @After
    public void clearKey() {
        DBContextHolder.clearDBType();
    }

    /**
     * hashCode is answered by identity and not counted, so hashing the proxy does not show up in
     * the count; close returns null, and an Exception result is thrown from every other call.
     */
    private static <T> T proxy(Class<T> type, Object result, AtomicInteger calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, method, args) -> {
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(p);
            }
            calls.incrementAndGet();
            if (result instanceof Exception) {
                throw (Exception) result;
            }
            return "close".equals(method.getName()) ? null : result;
        }));
    }

    @Test
    public void keyOnTheThreadChoosesTheDataSource() {
        Object main = DBContextHolder.getDataSource();
        // With key "other" queries go to a second database holding only id 9, and getDataSource
        // then returns a different source with one row.
        DBContextHolder.putDataSource("other");
        assertEquals(Arrays.asList(9L), CriteriaTest.ids(userDao.getEntityList(EntityCriteria.build())));
        Object other = DBContextHolder.getDataSource();
        assertNotSame(main, other);
        assertEquals(Integer.valueOf(1), new JdbcTemplate((DataSource) other).queryForObject("select count(*) from t_user", Integer.class));
        // Clearing the key goes back to the three-row main source, and an unknown key such as
        // "missing" falls back to it as well.
        DBContextHolder.clearDBType();
        assertEquals(3, userDao.getEntityList(EntityCriteria.build()).size());
        DBContextHolder.putDataSource("missing");
        assertEquals(3, userDao.getEntityList(EntityCriteria.build()).size());
        assertSame(main, DBContextHolder.getDataSource());
    }

    @Test
    public void dbTypeComesFromTheProductNameOncePerDataSource() {
        AtomicInteger opened = new AtomicInteger();
        DatabaseMetaData metaData = proxy(DatabaseMetaData.class, "PostgreSQL", new AtomicInteger());
        Connection connection = proxy(Connection.class, metaData, new AtomicInteger());
        DataSource dataSource = proxy(DataSource.class, connection, opened);
        assertEquals(DBType.POSTGRESQL, DBContextHolder.getDBTypeString(dataSource));
        // The second lookup does not open another connection, so opened stays at 1: the type is
        // remembered per data source.
        assertEquals(DBType.POSTGRESQL, DBContextHolder.getDBTypeString(dataSource));
        assertEquals(1, opened.get());
        // A data source that throws SQLException, or a null one, is reported as MYSQL.
        assertEquals(DBType.MYSQL, DBContextHolder.getDBTypeString(proxy(DataSource.class, new SQLException("down"), opened)));
        assertEquals(DBType.MYSQL, DBContextHolder.getDBTypeString(null));
    }

    @Test
    public void unknownTypeGetsTheMysqlDialect() {
        // With no type set, getDialect falls back to MysqlDialect.
        assertNull(DBContextHolder.getDBTypeString());
        assertTrue(DBContextHolder.getDialect() instanceof MysqlDialect);
    }

    @Test
    public void everyPrefixNamesADialect() throws Exception {
        // The prefix plus "Dialect" must equal the simple name of the class getDialect returns, so
        // each DBType constant needs a matching dialect class.
        for (DBType dbType : DBType.values()) {
            assertEquals(dbType.getPrefix() + "Dialect", PageSortHelper.getDialect(dbType.getPrefix()).getClass().getSimpleName());
        }
    }

    @Test
    public void mysqlAndPostgresqlPageAndCountRun() {
        // Both dialects run on the main data source: offset 1, limit 2 over ids 1, 2, 3 gives 2
        // and 3; offset 0, limit 1 gives 1; the count query returns 3.
        JdbcTemplate jdbc = new JdbcTemplate((DataSource) DBContextHolder.getDataSource());
        String sql = "select id from t_user order by id";
        for (Dialect dialect : new Dialect[]{new MysqlDialect(), new PostgreSQLDialect()}) {
            assertEquals(Arrays.asList(2L, 3L), jdbc.queryForList(dialect.getPageSql(sql, 1, 2), Long.class));
            assertEquals(Arrays.asList(1L), jdbc.queryForList(dialect.getPageSql(sql, 0, 1), Long.class));
            assertEquals(Integer.valueOf(3), jdbc.queryForObject(dialect.getCountSql(sql), Integer.class));
            // insertBatchSql is identical for both, wrapping the row template in a foreach over
            // list.
            assertEquals(" VALUES <foreach item=\"item\" collection=\"list\" separator=\",\">(#{item.id})</foreach>", dialect.insertBatchSql("#{item.id}"));
        }
    }

    @Test
    public void oracleAndSybaseOffsets() {
        // Offset 20, limit 10 gives ROWNUM <= 30 and ROW_ID > 20, that is rows 21 to 30; offset 0
        // gives ROWNUM <= 10 and ROW_ID > 0.
        assertEquals("SELECT * FROM ( SELECT TMP.*, ROWNUM ROW_ID FROM ( q ) TMP WHERE ROWNUM <=30) WHERE ROW_ID > 20",
                new OracleDialect().getPageSql("q", 20, 10));
        assertTrue(new OracleDialect().getPageSql("q", 0, 10).endsWith("ROWNUM <=10) WHERE ROW_ID > 0"));
        // Rows are numbered and kept from offset+1 to offset+limit, 21 and 30 here.
        assertEquals("select * from (select rownumber() over() as tbid, a.* from (q) a) as b where b.tbid between 21 and 30",
                new SybaseDialect().getPageSql("q", 20, 10));
    }
}
