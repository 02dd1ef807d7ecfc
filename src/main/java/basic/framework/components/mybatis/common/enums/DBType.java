/*
 * Lists the supported database types, each with a code to match against and a prefix string.
 */
package basic.framework.components.mybatis.common.enums;

/**
 * 支持的数据源类型
 *
 */
public enum DBType {

    // MYSQL
    MYSQL("MySQL", "Mysql"),
    // POSTGRESQL
    POSTGRESQL("PostgreSQL", "PostgreSQL"),
    // SQL_SERVER
    SQL_SERVER("Microsoft SQL Server", "SQLServer"),
    // ORACLE
    ORACLE("Oracle", "Oracle"),
    // SYBASE
    SYBASE("ASE", "Sybase"),
    // DB2
    DB2("DB2", "Db2"),
    // 达梦
    DM("DM DBMS", "DM");

    private String code;
    private String prefix;

    DBType(String code, String prefix) {
        this.code = code;
        this.prefix = prefix;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code occurs anywhere in
     * the given text, case-sensitively, or null if none does; for example, "Microsoft SQL Server"
     * yields SQL_SERVER. A null argument throws NullPointerException.
     */
    public static DBType getTypeByCode(String code) {
        for (DBType element : DBType.values()) {
            if (code.contains(element.code)) {
                return element;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getPrefix() {
        return prefix;
    }

}
