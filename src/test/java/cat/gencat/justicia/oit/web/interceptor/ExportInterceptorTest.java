/*
 * Checks ExportInterceptor.preHandle on plain and export requests. It always publishes the element
 * limit as the request attribute numMaxRecords. A request that is not an over-limit export also
 * runs the parent handler, visible here as the configured buffer size on the response. An export
 * over the limit skips that step but still returns true.
 */
package cat.gencat.justicia.oit.web.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExportInterceptorTest {

    private final ExportInterceptor interceptor = new ExportInterceptor();

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    @Test
    public void publishesTheDefaultLimitAndRunsTheParent() throws Exception {
        interceptor.setBufferSize(1234);
        request.addParameter("numElements", "5000");
        // No reqCode is sent, so 5000 elements is not an export over the limit even though it
        // exceeds the default 1000.
        assertTrue(interceptor.preHandle(request, response, null));
        assertEquals("1000", request.getAttribute("numMaxRecords"));
        assertEquals(1234, response.getBufferSize());
    }

    @Test
    public void anExportOverTheLimitSkipsTheParentAndGoesOn() throws Exception {
        interceptor.setBufferSize(1234);
        interceptor.setNumMaxElements("10");
        request.addParameter("reqCode", "searchExportExcel");
        request.addParameter("numElements", "11");
        assertTrue(interceptor.preHandle(request, response, null));
        assertEquals("10", request.getAttribute("numMaxRecords"));
        // The buffer size equals a fresh mock response's, proving the parent's step that applies
        // setBufferSize did not run.
        assertEquals(new MockHttpServletResponse().getBufferSize(), response.getBufferSize());
    }
}
