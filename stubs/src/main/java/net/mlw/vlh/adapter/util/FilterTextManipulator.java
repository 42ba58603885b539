/* Stand-in for ValueList Handler's FilterTextManipulator, written from the library's calls. */
package net.mlw.vlh.adapter.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keeps the text of each block /~name: text ~/ whose filter is set, and drops the others. */
public class FilterTextManipulator implements TextManipulator {

    private static final Pattern BLOCK = Pattern.compile("/~\\s*(\\w+)\\s*:(.*?)~/", Pattern.DOTALL);

    public StringBuffer manipulate(StringBuffer text, Map model) {
        Matcher matcher = BLOCK.matcher(text.toString());
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            boolean set = model != null && model.get(matcher.group(1)) != null;
            matcher.appendReplacement(result, Matcher.quoteReplacement(set ? matcher.group(2) : ""));
        }
        matcher.appendTail(result);
        text.setLength(0);
        return text.append(result);
    }
}
