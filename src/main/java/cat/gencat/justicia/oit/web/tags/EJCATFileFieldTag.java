/*
 * Extends the file field tag so that, after the inherited end-of-layout output, it writes a script
 * attaching fileSelectHandler to the input's change event.
 */
package cat.gencat.justicia.oit.web.tags;

import javax.servlet.jsp.JspException;

import net.opentrends.openframe.services.web.struts.taglib.forms.fields.FileFieldTag;

import org.apache.struts.taglib.TagUtils;

public class EJCATFileFieldTag extends FileFieldTag {

    /**
     * Only whether it is set matters here: a non-null value turns on the handler, whose size limit
     * is written by EJCATConfigurationTag.
     */
    private Long maxFileSize;
    
    @Override
    public int doEndLayoutTag()
        throws JspException {
    				
    	int doEndLayoutTag = super.doEndLayoutTag();
    	
        if (maxFileSize != null) {
        	
        	TagUtils tagUtils = TagUtils.getInstance();
        	
        	StringBuilder script = new StringBuilder();
			
        	script.append("<script type=\"text/javascript\">\n");
        	
        	// Requires the input's id to equal this tag's styleId and fileSelectHandler to be
        	// defined on the page when this script runs.
        	script.append("document.getElementById('" + this.getStyleId() + "').addEventListener('change', fileSelectHandler, false);\n");
            
    		script.append("</script>\n");
    		
    		tagUtils.write(this.pageContext,script.toString());
    	}
        
        return doEndLayoutTag;
    }

	public Long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
}
