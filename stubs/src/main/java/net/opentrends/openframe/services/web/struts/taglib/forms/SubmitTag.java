/* Stand-in for openFrame's SubmitTag, written from the library's calls. */
package net.opentrends.openframe.services.web.struts.taglib.forms;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/** A submit button with an onclick. initDynamicValues() runs at start, before it is written. */
public class SubmitTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String onclick;

    /** The onclick as the page wrote it. */
    protected String jspOnclick;

    public String getOnclick() {
        return onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    protected void initDynamicValues() {
        jspOnclick = onclick;
    }

    @Override
    public int doStartTag() throws JspException {
        initDynamicValues();
        TagUtils.getInstance().write(pageContext,
            "<input type=\"submit\"" + (onclick == null ? "" : " onclick=\"" + onclick + "\"") + "/>");
        return SKIP_BODY;
    }
}
