/* Stand-in for ValueList Handler's ConfigurableStatementBuilder, written from the library's calls. */
package net.mlw.vlh.adapter.jdbc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mlw.vlh.adapter.jdbc.util.setter.StringSetter;
import net.mlw.vlh.adapter.util.FilterTextManipulator;
import net.mlw.vlh.adapter.util.TextManipulator;
import net.mlw.vlh.adapter.util.TokenReplaceTextManipulator;

/**
 * Makes a prepared statement of a query's text: runs the text manipulators, puts the setter's
 * placeholders in place of each {name} and binds the filters' values to them.
 */
public class ConfigurableStatementBuilder {

    private static final Pattern BIND = Pattern.compile("\\{(\\w+)\\}");

    private List<TextManipulator> textManipulators =
        Arrays.<TextManipulator>asList(new FilterTextManipulator(), new TokenReplaceTextManipulator());

    private StringSetter defaultSetter = new StringSetter();

    public void setTextManipulators(List<TextManipulator> textManipulators) {
        this.textManipulators = textManipulators;
    }

    public void setDefaultSetter(StringSetter defaultSetter) {
        this.defaultSetter = defaultSetter;
    }

    public PreparedStatement generate(Connection connection, StringBuffer query, Map filters, boolean scrollable)
        throws SQLException {
        for (TextManipulator manipulator : textManipulators) {
            query = manipulator.manipulate(query, filters);
        }
        List<Object> values = new ArrayList<Object>();
        Matcher matcher = BIND.matcher(query.toString());
        StringBuffer sql = new StringBuffer();
        while (matcher.find()) {
            Object value = filters == null ? null : filters.get(matcher.group(1));
            values.add(value);
            matcher.appendReplacement(sql, Matcher.quoteReplacement(defaultSetter.getReplacementString(value)));
        }
        matcher.appendTail(sql);

        PreparedStatement statement = scrollable
            ? connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
            : connection.prepareStatement(sql.toString());
        int index = 1;
        for (Object value : values) {
            index = defaultSetter.set(statement, index, value);
        }
        return statement;
    }
}
