/* Stand-in for openFrame's ConfigurationTag, written from the library's calls. */
package net.opentrends.openframe.services.web.struts.taglib.configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.opentrends.openframe.services.i18n.I18nService;

import org.apache.struts.taglib.TagUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** The page's configuration: how script libraries are included, and the application's messages. */
public class ConfigurationTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private boolean useUrlRewrite;

    private boolean appendContextPath = true;

    private String scriptsSrc = "/scripts";

    public boolean isUseUrlRewrite() {
        return useUrlRewrite;
    }

    public void setUseUrlRewrite(boolean useUrlRewrite) {
        this.useUrlRewrite = useUrlRewrite;
    }

    public boolean getAppendContextPath() {
        return appendContextPath;
    }

    public void setAppendContextPath(boolean appendContextPath) {
        this.appendContextPath = appendContextPath;
    }

    public String getScriptsSrc() {
        return scriptsSrc;
    }

    public void setScriptsSrc(String scriptsSrc) {
        this.scriptsSrc = scriptsSrc;
    }

    /** Writes a plain script include of the library. */
    public void addLibrary(PageContext aPageContext, String aLibrary) throws JspException {
        String prefix = appendContextPath ? ((HttpServletRequest) aPageContext.getRequest()).getContextPath() : "";
        TagUtils.getInstance().write(aPageContext,
            "<script src=\"" + prefix + aLibrary + "\" type=\"text/javascript\"></script>\n");
    }

    /** The web application's messages, in the request's locale. */
    public I18nService getI18nService() {
        return new I18nService(
            WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext()),
            pageContext.getRequest().getLocale());
    }
}
