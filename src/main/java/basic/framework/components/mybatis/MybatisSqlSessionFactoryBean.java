package basic.framework.components.mybatis;

import basic.framework.components.mybatis.common.utils.ClassUtil;
import basic.framework.components.mybatis.executor.hander.BaseEnumHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

public class MybatisSqlSessionFactoryBean extends SqlSessionFactoryBean {

    /**
     * Enum types found on the scanned classes. A set, so an enum used by many fields gets one
     * handler.
     */
    Set<Class> classZs = new HashSet<>();

    @Override
    public void setTypeAliasesPackage(String typeAliasesPackage) {
        super.setTypeAliasesPackage(typeAliasesPackage);
        // Splits on the standard Spring delimiters, so "a.b, c.d;e.f" yields three packages to
        // scan.
        String[] typeAliasPackageArray = StringUtils.tokenizeToStringArray(typeAliasesPackage, ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS);
        for (String packageToScan : typeAliasPackageArray) {
            Set<Class<?>> classes = ClassUtil.scanPackage(packageToScan);
            for (Class<?> aClass : classes) {
                // Only fields declared on the class itself are seen; inherited enum fields are not
                // collected.
                for (Field field : aClass.getDeclaredFields()) {
                    if (field.getType().isEnum()) {
                        classZs.add(field.getType());
                    }
                }
            }
        }
    }

    /**
     * The configuration given to the base factory, or null when it builds its own.
     */
    private Configuration configuration;
    private Resource configLocation;

    @Override
    public void setConfiguration(Configuration configuration) {
        super.setConfiguration(configuration);
        this.configuration = configuration;
    }

    @Override
    public void setConfigLocation(Resource configLocation) {
        super.setConfigLocation(configLocation);
        this.configLocation = configLocation;
    }

    @Override
    protected SqlSessionFactory buildSqlSessionFactory() throws Exception {
        // Without a config file the handlers go into the configuration before the base factory
        // parses the mapper XML, so its enum mappings resolve them. With a config file they are
        // added after the build; the aliases must already be set by then.
        if (configuration == null && configLocation == null) {
            setConfiguration(new Configuration());
        }
        if (configuration != null) {
            for (Class classZ : classZs) {
                configuration.getTypeHandlerRegistry().register(classZ, new BaseEnumHandler<>(classZ));
            }
        }
        SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
        for (Class classZ : classZs) {
            sqlSessionFactory.getConfiguration().getTypeHandlerRegistry().register(classZ, new BaseEnumHandler<>(classZ));
        }
        return sqlSessionFactory;
    }

}
