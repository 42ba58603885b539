/* Stand-in for openFrame's base TextFieldTag, written from the library's calls. */
package net.opentrends.openframe.services.web.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.opentrends.openframe.services.web.taglib.util.TagUtil;

import org.apache.struts.taglib.TagUtils;

/** A text input with an id; registered with TagUtil when set up for a page. */
public class TextFieldTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String styleId;

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        TagUtil.register(pageContext, this);
    }

    @Override
    public int doStartTag() throws JspException {
        TagUtils.getInstance().write(pageContext, "<input type=\"text\" id=\"" + styleId + "\"/>");
        return SKIP_BODY;
    }
}
