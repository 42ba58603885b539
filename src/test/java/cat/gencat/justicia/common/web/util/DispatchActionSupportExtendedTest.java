/*
 * Runs an export request the way an application wires it: ExportInterceptor.preHandle first, then
 * the dispatch action's execute on the same request. The interceptor publishes whether the export
 * may run, and the action either dispatches to the method named by reqCode or throws. A flag set
 * from the mapping records whether that method was reached.
 */
package cat.gencat.justicia.common.web.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.gencat.justicia.Constants;
import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.oit.web.interceptor.ExportInterceptor;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The export actions as an application wires them: ExportInterceptor, then the dispatch action. */
public class DispatchActionSupportExtendedTest {

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Set only from the mapping's findForward, so it stays false unless the dispatched method
     * asked for a forward. No test resets it between actions.
     */
    private boolean dispatched;

    private MockHttpServletRequest request(String reqCode, String numElements) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("reqCode", reqCode);
        request.addParameter("numElements", numElements);
        return request;
    }

    /**
     * The interceptor must be called before execute, and it must return true, because the action
     * reads the attributes it leaves on the request.
     */
    private ActionForward run(Action action, MockHttpServletRequest request, String limit) throws Exception {
        ExportInterceptor interceptor = new ExportInterceptor();
        interceptor.setNumMaxElements(limit);
        assertTrue(interceptor.preHandle(request, response, action));
        // Overriding findForward is the only way the test can tell that the export method actually
        // ran.
        ActionMapping mapping = new ActionMapping() {
            @Override
            public ActionForward findForward(String name) {
                dispatched = true;
                return super.findForward(name);
            }
        };
        mapping.setParameter("reqCode");
        mapping.setModuleConfig(new ModuleConfigImpl(""));
        // The forward has an empty name and points to /export.jsp, so a successful dispatch
        // returns that path.
        mapping.addForwardConfig(new ActionForward("", "/export.jsp", false));
        // No ActionForm is passed; the export path shown needs only the request.
        return action.execute(mapping, null, request, response);
    }

    @Test
    public void exportWithinTheLimitDispatchesToItsMethod() throws Exception {
        MockHttpServletRequest request = request(Constants.EXPORT_EXCEL, "10");
        // With 10 elements and a limit of 10 the export still runs, so the limit counts as
        // allowed, not exceeded.
        assertEquals("/export.jsp", run(new DispatchActionSupportExtended(), request, "10").getPath());
        assertEquals("S", request.getAttribute("isExportable"));
    }

    @Test
    public void exportOverTheLimitFailsBeforeItsMethodRuns() throws Exception {
        // Both dispatch action classes must behave the same when the limit is exceeded.
        Action[] actions = {new DispatchActionSupportExtended(),
                            new es.caltelix.common.struts.util.DispatchActionSupportExtended()};
        for (Action action : actions) {
            MockHttpServletRequest request = request(Constants.EXPORT_PDF, "11");
            try {
                run(action, request, "10");
                fail("an export over the limit must fail");
            } catch (JusticiaSystemException e) {
                assertEquals("error.export", e.getExceptionDetails().getErrorCode());
                // The message arguments are the limit, then the requested count, both as strings:
                // {"10", "11"}.
                assertArrayEquals(new Object[] {"10", "11"}, e.getExceptionDetails().getArguments());
            }
            assertEquals("N", request.getAttribute("isExportable"));
            // dispatched is a field shared across loop iterations; it only proves something
            // because neither action may set it.
            assertFalse("the export method must not run", dispatched);
        }
    }
}
