/*
 * Creates CGLIB subclass proxies of a class, with each call on a proxy going through a new
 * LazyProxy interceptor, so that getters marked @Lazy can fill their fields from the database on
 * first use. The first overload uses the no-argument constructor. The second picks the constructor
 * matching argumentTypes and passes arguments to it.
 */
package basic.framework.components.mybatis.executor.lazy;

import org.springframework.cglib.proxy.Enhancer;

public class LazyBeanHelper {

    /**
     * 创建一个动态代理对象
     */
    public static <T> T create(Class<T> classT) {
        LazyProxy lazyProxy = new LazyProxy();
        Enhancer enhancer = new Enhancer();
        //设置enhancer对象的父类即要代理的类
        enhancer.setSuperclass(classT);
        //设置enhancer的回调对象
        enhancer.setCallback(lazyProxy);
        //动态创建一个代理类并生成对象
        return (T) enhancer.create();
    }

    /**
     * 创建动态代理对象
     * 该方法在生成对象时可以根据自有所添加的构造器参数制定创建特定的参数个数的构造器的类，不采用CGLIB中的默认创建机制
     * 比如我现在有两个形式的构造器，一个是无参构造，一个是一个String参数的构造器，
     * Bean:
     * public Bean() {  super(); }
     * public Bean(String message) { super(); this.message=message; }
     * 这时候你调用Enhancer中的create()是会报错的，因为它会根据默认的方式去调用无参的构造器，而这里已经将其覆盖了，所以报错
     */
    public static <T> T create(Class<T> classT, Class[] argumentTypes, Object[] arguments) {
        LazyProxy lazyProxy = new LazyProxy();
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(classT);
        enhancer.setCallback(lazyProxy);
        // argumentTypes and arguments pair up by position and must match one constructor of
        // classT, or CGLIB cannot create the proxy.
        return (T) enhancer.create(argumentTypes, arguments);
    }
}
