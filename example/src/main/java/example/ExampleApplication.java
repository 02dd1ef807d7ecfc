/*
 * Wires an embedded database behind a DynamicDataSource, registers two interceptors as plugins on
 * the session factory, and scans example.dao for mapper interfaces. main starts the context, runs
 * sample queries through UserDao and prints the paging SQL of the current dialect.
 * sqlSessionFactory receives the dataSource bean as its argument. The whereInterceptor() and
 * lazyResultSetInterceptor() calls inside it go through the @Configuration class, so they return
 * the container's beans rather than new instances.
 */
package example;

import basic.framework.components.mybatis.MybatisSqlSessionFactoryBean;
import basic.framework.components.mybatis.common.enums.SqlLike;
import basic.framework.components.mybatis.common.utils.SpringContextUtil;
import basic.framework.components.mybatis.executor.criteria.BaseCriteria;
import basic.framework.components.mybatis.executor.criteria.EntityCriteria;
import basic.framework.components.mybatis.executor.intercetor.LazyResultSetInterceptor;
import basic.framework.components.mybatis.executor.intercetor.WhereInterceptor;
import basic.framework.components.mybatis.route.DBContextHolder;
import basic.framework.components.mybatis.route.DynamicDataSource;
import example.dao.UserDao;
import example.dao.UserQuery;
import example.entity.User;

import java.util.Collections;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

@Configuration
@MapperScan("example.dao")
public class ExampleApplication {

    @Bean
    public DataSource dataSource() {
        DynamicDataSource dataSource = new DynamicDataSource();
        // No named targets are registered, so the embedded database set below is the only data
        // source this object holds.
        dataSource.setTargetDataSources(Collections.emptyMap());
        // The H2 database is built and seeded from the classpath script example.sql when this bean
        // is created.
        dataSource.setDefaultTargetDataSource(new EmbeddedDatabaseBuilder()
                .setType(EmbeddedDatabaseType.H2).addScript("example.sql").build());
        return dataSource;
    }

    @Bean
    public WhereInterceptor whereInterceptor() {
        return new WhereInterceptor();
    }

    @Bean
    public LazyResultSetInterceptor lazyResultSetInterceptor() {
        return new LazyResultSetInterceptor();
    }

    @Bean
    public MybatisSqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
        MybatisSqlSessionFactoryBean factoryBean = new MybatisSqlSessionFactoryBean();
        factoryBean.setDataSource(dataSource);
        factoryBean.setTypeAliasesPackage("example.entity");
        // The generated SQL ends in WHERE 1=1, and WhereInterceptor appends the criteria
        // conditions to it, so it must be registered here.
        factoryBean.setPlugins(whereInterceptor(), lazyResultSetInterceptor());
        return factoryBean;
    }

    @Bean
    public SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    public static void main(String[] args) {
        // Closing the context at the end of the try block shuts down the beans it created.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleApplication.class)) {
            UserDao userDao = context.getBean(UserDao.class);

            // RIGHT puts the wildcard after the value, so the bound parameter param1 is "al%" and
            // only names starting with al match.
            BaseCriteria criteria = EntityCriteria.build().like("user_name", "al", SqlLike.RIGHT);
            // The sort property is used directly as a column name; SqlUtils.applySorting would
            // render this as " order by age desc".
            criteria.setSort(Sort.by(Sort.Direction.DESC, "age"));
            System.out.println("users named al*, oldest first: " + userDao.getEntityList(criteria));

            // getEntity uses the same SQL as getEntityList, so the criteria should match at most
            // one row; MyBatis rejects a single-result call that returns several.
            User alice = userDao.getEntity(EntityCriteria.build().eq("user_name", "alice"));
            StringBuilder roles = new StringBuilder();
            // This first getRoles call is where the role query for alice runs.
            alice.getRoles().forEach(role -> roles.append(role.getRoleName()).append(' '));
            System.out.println("roles of alice (lazy): " + roles.toString().trim());

            UserQuery query = new UserQuery();
            // The @Where on olderThan turns this value into an age greater-than condition.
            query.setOlderThan(28);
            System.out.println("users older than 28 (@Query): " + userDao.find(query));

            // Only builds and prints the SQL; nothing is executed against the database.
            System.out.println("page sql: " + DBContextHolder.getDialect().getPageSql("select * from t_user", 10, 5));
        }
    }
}
