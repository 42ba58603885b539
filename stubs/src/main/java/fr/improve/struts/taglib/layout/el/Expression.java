/* Stand-in for Struts-Layout's Expression, written from the library's calls; a real application brings Struts-Layout. */
package fr.improve.struts.taglib.layout.el;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.PageContext;

/** Evaluates ${name} against the page. */
public final class Expression {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    private Expression() {
    }

    /** Puts each ${name}'s page-context attribute (empty when missing) in its place; other text stays. */
    public static String evaluate(String expression, PageContext pageContext) {
        if (expression == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(expression);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = pageContext.findAttribute(matcher.group(1).trim());
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
