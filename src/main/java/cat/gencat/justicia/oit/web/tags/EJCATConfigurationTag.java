/*
 * Extends the configuration tag to write page scripts. Library script tags have their URL passed
 * through the response's encodeURL when URL rewriting is on. At tag start it adds inline
 * JavaScript for birthdate text fields and for file inputs. doStartTag first runs the inherited
 * start, then finds TextFieldTag and EJCATFileFieldTag instances on the page through TagUtil. The
 * fileSelectHandler function it writes is the one EJCATFileFieldTag attaches to its inputs, and
 * alert texts come from getI18nService.
 */
package cat.gencat.justicia.oit.web.tags;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import net.opentrends.openframe.services.web.struts.taglib.configuration.ConfigurationTag;
import net.opentrends.openframe.services.web.taglib.TextFieldTag;
import net.opentrends.openframe.services.web.taglib.util.TagUtil;

import org.apache.struts.taglib.TagUtils;

public class EJCATConfigurationTag extends ConfigurationTag {

	private static final long serialVersionUID = 243687379733154924L;

    public static final String BIRTHDATE_FIELD_TAG = "birthdateFieldTag";

    /**
     * With URL rewriting on, the URL is the context path (when enabled) plus the library, adding a
     * slash only if the library lacks one: /oit and js/a.js give /oit/js/a.js. It is then encoded
     * so the servlet container can append a session id.
     */
    @Override
    public void addLibrary(PageContext aPageContext, String aLibrary)
        throws JspException {

        if (isUseUrlRewrite()) {

            TagUtils tagUtils = TagUtils.getInstance();
            StringBuffer buffer = new StringBuffer();
            buffer.append("<script src=\"");

            String contextPath = ((HttpServletRequest) aPageContext.getRequest()).getContextPath();

            StringBuilder url = new StringBuilder();

            if (getAppendContextPath()) {
                url.append(contextPath);
            }
            if (!aLibrary.startsWith("/")) {
                url.append("/");
            }
            url.append(aLibrary);

            String encodedURL = ((HttpServletResponse) aPageContext.getResponse()).encodeURL(url.toString());
            buffer.append(encodedURL);

            buffer.append("\"");
            buffer.append(" type=\"text/javascript\">");
            buffer.append("</script>\n");
            tagUtils.write(aPageContext, buffer.toString());
        } else {
            super.addLibrary(aPageContext, aLibrary);
        }
    }

    /**
     * Like addLibrary, but puts the scripts source directory between the context path and the
     * library: /oit, scripts and a.js give /oit/scripts/a.js. Without URL rewriting it delegates
     * to the inherited addLibrary with the library as given.
     */
    public void addScriptLibrary(PageContext aPageContext, String aLibrary)
                        throws JspException {

        if (isUseUrlRewrite()) {

            TagUtils tagUtils = TagUtils.getInstance();
            StringBuffer buffer = new StringBuffer();
            buffer.append("<script src=\"");

            String contextPath = ((HttpServletRequest) aPageContext.getRequest()).getContextPath();

            StringBuilder url = new StringBuilder();

            if (getAppendContextPath()) {
                url.append(contextPath);
            }
            // A null getScriptsSrc would throw NullPointerException here.
            if (!getScriptsSrc().startsWith("/")) {
                url.append("/");
            }
            url.append(getScriptsSrc());

            if (!aLibrary.startsWith("/")) {
                url.append("/");
            }
            url.append(aLibrary);

            String encodedURL = ((HttpServletResponse) aPageContext.getResponse()).encodeURL(url.toString());
            buffer.append(encodedURL);

            buffer.append("\"");
            buffer.append(" type=\"text/javascript\">");
            buffer.append("</script>\n");
            tagUtils.write(aPageContext, buffer.toString());
        } else {
            super.addLibrary(aPageContext, aLibrary);
        }
    }

    @Override
    public int doStartTag()
        throws JspException {
        // The inherited start runs first, and its return value is passed on unchanged.
        int doStartTag = super.doStartTag();

        List textFieldTags = TagUtil.findTagsOfClass(pageContext, TextFieldTag.class);
        if (textFieldTags != null) {
            // The birthdate script is written only if some text field has a styleId starting with
            // birthdateFieldTag.
            addBirthdayFieldTagLibraries(pageContext, textFieldTags);
        }

        List fileFieldTags = TagUtil.findTagsOfClass(pageContext, EJCATFileFieldTag.class);
        // The file-size handler is written only when at least one EJCATFileFieldTag is found on
        // the page.
        if (fileFieldTags != null && fileFieldTags.size() > 0) {
            addFileSelectHandler();
        }

        return doStartTag;
    }

    /**
     * Writes fileSelectHandler, which shows an alert and clears the input when the chosen file is
     * larger than 31457280 bytes. The limit is fixed in the script, not taken from any tag's
     * maxFileSize. An IOException from the writer becomes a JspException carrying its message.
     */
    private void addFileSelectHandler()
        throws JspException {

        JspWriter writer = pageContext.getOut();
        StringBuffer buffer = new StringBuffer();

        buffer.append("<script type=\"text/javascript\">\n");
        buffer.append("  function fileSelectHandler(evt) {\n");
        buffer.append("    var files = evt.target.files;\n");
        // When files[0].size is undefined, the check reads fileSize from this.files instead.
        buffer.append("    if(files[0].size == undefined){\n");
        buffer.append("      if( this.files[0].fileSize > 31457280){\n");
        buffer.append("        alert(\"" + getI18nService().getMessage("jsp.comu.fileupload.exceeded") + "\");\n");
        buffer.append("        this.value='';\n");
        buffer.append("      }\n");
        buffer.append("    }else{\n");
        buffer.append("      if( files[0].size > 31457280){\n");
        buffer.append("        alert(\"" + getI18nService().getMessage("jsp.comu.fileupload.exceeded") + "\");\n");
        buffer.append("        this.value='';\n");
        buffer.append("      }\n    }\n  }\n");
        buffer.append("</script>\n");

        try {
            writer.println(buffer);
        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }
    }

    /**
     * Writes validateBirthdate at most once, for the first text field whose styleId starts with
     * birthdateFieldTag, then stops scanning.
     */
    private void addBirthdayFieldTagLibraries(PageContext aPageContext, List fieldTags)
        throws JspException {

        TextFieldTag textFieldTag;
        Iterator it = fieldTags.iterator();
        while (it.hasNext()){
            textFieldTag = (TextFieldTag)it.next();
            if (textFieldTag.getStyleId() != null && textFieldTag.getStyleId().startsWith(BIRTHDATE_FIELD_TAG)) {
                StringBuffer script = new StringBuffer();

                script.append("<script type=\"text/javascript\">");

                script.append("function validateBirthdate(field){");
                // The script expects day/month/year text: 25/12/1950 is reordered to 12/25/1950
                // for the Date constructor. Input that does not split into exactly three parts
                // returns false without asking.
                script.append("   var splitted = field.value.split('/');");
                script.append("   if(splitted.length==3){");
                script.append("      var date1 = new Date();");
                script.append("      var date2 = new Date();");
                // date1 is today minus 100 years. An earlier birthdate asks for confirmation, as
                // does one later than now (date2); declining clears the field and returns false.
                script.append("      date1.setFullYear(date1.getFullYear()-100);");
                script.append("      var date = new Date(splitted[1]+'/'+splitted[0]+'/'+splitted[2]);");
                script.append("      if(date<date1){");
                script.append("          if(!window.confirm(\"" + getI18nService().getMessage("jsp.comu.alerta.dataInferior100anys") + "\")){");
                script.append("             field.value='';");
                script.append("             return false;");
                script.append("          }");
                script.append("      }else if(date>date2){");
                script.append("          if(!window.confirm(\"" + getI18nService().getMessage("jsp.comu.alerta.dataSuperiorActual") + "\")){");
                script.append("             field.value='';");
                script.append("             return false;");
                script.append("          }");
                script.append("      }");
                script.append("      return true;");
                script.append("   }");
                script.append("   return false;");
                script.append("}");

                script.append("</script>");

                JspWriter writer = pageContext.getOut();
                try {
                    writer.println(script);
                } catch (IOException e) {
                    throw new JspException(e.getMessage());
                }
                break;
            }
        }
    }
}
