/* Part of the stand-ins for openFrame's field tags, written from the library's calls. */
package net.opentrends.openframe.services.web.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.opentrends.openframe.services.web.taglib.util.TagUtil;

import org.apache.struts.taglib.TagUtils;

/** A form field with an id, registered with TagUtil when set up for a page. */
public abstract class FieldTag extends TagSupport {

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

    /** Writes the field's input of the type, with the value when there is one. */
    protected void writeInput(String type, String value) throws JspException {
        TagUtils.getInstance().write(pageContext, "<input type=\"" + type + "\" id=\"" + styleId + "\""
            + (value == null ? "" : " value=\"" + value + "\"") + "/>");
    }
}
