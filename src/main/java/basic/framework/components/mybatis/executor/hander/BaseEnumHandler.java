/*
 * MyBatis type handler that writes an enum as the result of its public getCode() when the type has
 * one, and otherwise as name(). It reads a string column back by comparing it with that same
 * representation of each constant. The code method is looked up once, in the constructor.
 */
package basic.framework.components.mybatis.executor.hander;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 枚举类型处理器：有 getCode() 的枚举按 code 存取，否则按 name()
 */
public class BaseEnumHandler<E extends Enum<E>> extends BaseTypeHandler<E> {

    private final Class<E> type;
    // 枚举的 getCode 方法，没有则为 null
    private final Method codeMethod;

    public BaseEnumHandler(Class<E> type) {
        this.type = type;
        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included; a non-public getCode
            // is ignored and name() is used.
            method = type.getMethod("getCode");
        } catch (NoSuchMethodException e) {
            method = null;
        }
        this.codeMethod = method;
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, E parameter, JdbcType jdbcType) throws SQLException {
        // setObject lets the driver choose the SQL type from the code's Java type, so an Integer
        // code is sent as a number and name() is sent as text.
        ps.setObject(i, toCode(parameter));
    }

    @Override
    public E getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return toEnum(rs.getString(columnName));
    }

    @Override
    public E getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return toEnum(rs.getString(columnIndex));
    }

    @Override
    public E getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return toEnum(cs.getString(columnIndex));
    }

    private Object toCode(E constant) {
        if (codeMethod == null) {
            return constant.name();
        }
        try {
            return codeMethod.invoke(constant);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, since the callers expect only
            // SQLException.
            throw new IllegalStateException(e);
        }
    }

    private E toEnum(String value) {
        if (value == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            // Values are compared as strings, so an integer code 2 matches the column value "2".
            // Each read scans every constant.
            if (value.equals(String.valueOf(toCode(constant)))) {
                return constant;
            }
        }
        // A non-null value that matches no constant fails the row read instead of giving null.
        throw new IllegalArgumentException("No " + type.getName() + " for " + value);
    }
}
