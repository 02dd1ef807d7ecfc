/*
 * Keeps the ApplicationContext that Spring passes to an instance of this class in a static map
 * under one fixed key, so static code can fetch the context or look up beans by name.
 */
package basic.framework.components.mybatis.common.utils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 在 spring 初始化时会调用 setApplicationContext 方法
 */
public class SpringContextUtil implements ApplicationContextAware {

    private static final String APPLICATION_CONTEXT_KEY = "applicationContext";
    private static final Map<String, ApplicationContext> applicationContext = new HashMap<>();

    public static ApplicationContext getApplicationContext() {
        return applicationContext.get(APPLICATION_CONTEXT_KEY);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Each call replaces the stored context, so the most recently set context wins.
        SpringContextUtil.applicationContext.put(APPLICATION_CONTEXT_KEY, applicationContext);
    }

    public static Object getBean(String name) {
        // Until Spring has set a context, getApplicationContext returns null and this call fails.
        return getApplicationContext().getBean(name);
    }
}
