package cat.gencat.justicia.oit.web.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.util.JspUtils;
import net.opentrends.openframe.services.web.vlh.tag.DefaultPagingTag;

/**
 * Classe DefaultPaging específica para eJusticia-CAT, que escribe por consola
 * los parámetros de paginación y el referer de la petición
 */
public class EJCATDefaultPagingTag extends DefaultPagingTag {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3392632166458807531L;

	/**
	 * Realiza acción doStart
	 * 
	 * @exception JspException
	 *                error
	 */
	public int doStartTag() throws JspException {
		// The parent's result is returned unchanged, so the printing never alters body processing.
		int resultat = super.doStartTag();
		System.out.println("************ENTRO");
		System.out.println("************ENTRO");
		// The tag must sit inside a ValueListSpaceTag, whose config and table info supply the
		// encoded paging parameters.
		ValueListSpaceTag par = (ValueListSpaceTag) JspUtils.getParent(this,
				ValueListSpaceTag.class);
		System.out
				.println("************ENTRO "
						+ par.getConfig().getLinkEncoder().encode(
								super.pageContext,
								par.getTableInfo().getParameters()));
		
		// getHeader ignores case in header names, so this and the next line print the same value,
		// or null when the request has no Referer.
		System.out.println("************ENTRO "+((HttpServletRequest) super.pageContext.getRequest()).getHeader("Referer"));
		System.out.println("************ENTRO "+((HttpServletRequest) super.pageContext.getRequest()).getHeader("referer"));
		System.out.println("************ENTRO");
		return resultat;
	}

	/**
	 * Realiza doEnd
	 * 
	 * @exception JspException
	 *                error
	 */
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

}
