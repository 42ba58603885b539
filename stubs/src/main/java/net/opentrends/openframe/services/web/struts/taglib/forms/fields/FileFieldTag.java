/* Stand-in for openFrame's FileFieldTag, written from the library's calls. */
package net.opentrends.openframe.services.web.struts.taglib.forms.fields;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.opentrends.openframe.services.web.taglib.util.TagUtil;

import org.apache.struts.taglib.TagUtils;

/** A file input with an id; registered with TagUtil when set up for a page. */
public class FileFieldTag extends TagSupport {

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
        TagUtils.getInstance().write(pageContext, "<input type=\"file\" id=\"" + styleId + "\"/>");
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return doEndLayoutTag();
    }

    /** What the field adds at its end; nothing here. */
    public int doEndLayoutTag() throws JspException {
        return EVAL_PAGE;
    }
}
