/* Stand-in for ValueList Handler's StringSetter, written from the library's calls. */
package net.mlw.vlh.adapter.jdbc.util.setter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Binds a {name} value as one string parameter. */
public class StringSetter {

    /** Binds the value at index and returns the next free index. */
    public int set(PreparedStatement query, int index, Object value) throws SQLException {
        query.setString(index++, value == null ? null : String.valueOf(value));
        return index;
    }

    /** The placeholders that stand in the query for the value. */
    public String getReplacementString(Object value) {
        return "?";
    }
}
