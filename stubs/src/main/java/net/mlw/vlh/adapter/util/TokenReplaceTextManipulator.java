/* Stand-in for ValueList Handler's TokenReplaceTextManipulator, written from the library's calls. */
package net.mlw.vlh.adapter.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Puts each filter's value, as text, in place of its [name]; a token with no filter stays. */
public class TokenReplaceTextManipulator implements TextManipulator {

    private static final Pattern TOKEN = Pattern.compile("\\[(\\w+)\\]");

    public StringBuffer manipulate(StringBuffer text, Map model) {
        Matcher matcher = TOKEN.matcher(text.toString());
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = model == null ? null : model.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
        }
        matcher.appendTail(result);
        text.setLength(0);
        return text.append(result);
    }
}
