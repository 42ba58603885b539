/* Stand-in for openFrame's ValueListActionHelper, written from the library's calls. */
package net.opentrends.openframe.services.web.lists;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** What a Struts action calls to search a paged list. */
public interface ValueListActionHelper {

    void search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);
}
