/* Stand-in for ValueList Handler's JdbcUtil, written from the library's calls. */
package net.mlw.vlh.adapter.jdbc.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Closes JDBC resources quietly. */
public final class JdbcUtil {

    private JdbcUtil() {
    }

    public static void close(ResultSet result, Statement statement, Connection connection) {
        try {
            if (result != null) {
                result.close();
            }
        } catch (SQLException ignored) {
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ignored) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
    }
}
