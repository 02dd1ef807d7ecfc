/*
 * Common interceptor type for this package; its Index enum names the positions of the query
 * arguments (mapped statement, parameter, row bounds, result handler) that interceptors read and
 * replace.
 */
package basic.framework.components.mybatis.executor.intercetor;

import org.apache.ibatis.plugin.Interceptor;

public interface BaseInterceptor extends Interceptor {

    enum Index {
        MAPPED_STATEMENT_INDEX(0),
        PARAMETER_INDEX(1),
        ROWBOUNDS_INDEX(2),
        RESULT_HANDLER_INDEX(3);

        private int anInt;

        private Index(int anInt) {
            this.anInt = anInt;
        }

        public int getAnInt() {
            return anInt;
        }
    }
}
