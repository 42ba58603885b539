/* Stand-in for ValueList Handler's link encoder, written from the library's calls. */
package net.mlw.vlh.web.tag.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/** Makes a URL query string (name=value&amp;...) of a map. */
public class LinkEncoder {

    public String encode(PageContext pageContext, Map parameters) {
        StringBuilder query = new StringBuilder();
        try {
            for (Object entry : parameters.entrySet()) {
                Map.Entry<?, ?> parameter = (Map.Entry<?, ?>) entry;
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(String.valueOf(parameter.getKey()), "UTF-8")).append('=')
                     .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
