/*
 * Renders the custom JSP tags against a mock page whose web application context supplies three
 * English messages under "jsp.comu." keys. The page() helper must run before a tag is rendered: it
 * replaces the request and page fields that run() and the tests use. The response is shared and
 * accumulates output, so run() returns everything written so far. EJCATSubmitTag output depends on
 * the User-Agent header and on a system property that is cleared after every test.
 */
package cat.gencat.justicia.oit.web.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;

import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.tagext.Tag;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.opentrends.openframe.services.web.struts.taglib.forms.fields.TextFieldTag;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class EJCATTagsTest {

    private MockHttpServletRequest request;

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    private MockPageContext page;

    /**
     * Registers the context as the root web application context so the tags can find it and read
     * messages such as "msg alerta.dataInferior100anys".
     */
    private MockPageContext page(String userAgent) {
        MockServletContext servletContext = new MockServletContext();
        StaticWebApplicationContext context = new StaticWebApplicationContext();
        context.setServletContext(servletContext);
        for (String key : new String[] {"fileupload.exceeded", "alerta.dataInferior100anys", "alerta.dataSuperiorActual"}) {
            context.getStaticMessageSource().addMessage("jsp.comu." + key, Locale.ENGLISH, "msg " + key);
        }
        context.refresh();
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        request = new MockHttpServletRequest("GET", "/oit/llistat.do");
        request.setContextPath("/oit");
        request.addHeader("User-Agent", userAgent);
        // encodeURL appends ";jsessionid=1", so a test can tell which written URLs went through
        // URL encoding.
        page = new MockPageContext(servletContext, request, new HttpServletResponseWrapper(response) {
            @Override
            public String encodeURL(String url) {
                return url + ";jsessionid=1";
            }
        });
        return page;
    }

    /**
     * Returns the whole accumulated response body, not only this tag's output.
     */
    private String run(Tag tag) throws Exception {
        tag.setPageContext(page);
        tag.doStartTag();
        tag.doEndTag();
        return response.getContentAsString();
    }

    /**
     * Without this, a test that sets the property would leave later submit tests unchanged for
     * every browser.
     */
    @After
    public void clearProperty() {
        System.clearProperty("oit.disable.EJCATSubmitTag");
    }

    @Test
    public void textFieldShowsApostrophes() throws Exception {
        EJCATTextFieldTag tag = new EJCATTextFieldTag();
        tag.setValue(null);
        assertNull(tag.getValue());
        tag.setValue("O&#180;Neill");
        assertEquals("O'Neill", tag.getValue());
        tag.setValue("\u017dD\u00b4Alos");
        assertEquals("\u017dD'Alos", tag.getValue());
        page("Firefox");
        assertTrue(run(tag).contains("D'Alos\""));
    }

    @Test
    public void fileFieldAttachesTheHandlerOnlyWithAMaximumSize() throws Exception {
        page("Firefox");
        EJCATFileFieldTag tag = new EJCATFileFieldTag();
        tag.setStyleId("fitxer");
        assertEquals("<input type=\"file\" id=\"fitxer\"/>", run(tag));
        tag.setMaxFileSize(10L);
        // The first run's output stays in the response, so endsWith checks only the tail, which
        // the second rendering wrote. The change handler is attached only once a maximum size is
        // set.
        assertTrue(run(tag).endsWith("/><input type=\"file\" id=\"fitxer\"/><script type=\"text/javascript\">\n"
            + "document.getElementById('fitxer').addEventListener('change', fileSelectHandler, false);\n</script>\n"));
    }

    /**
     * The page attribute "form" is "f1", so "${form}" in the onclick becomes 'f1'. The onclick is
     * read back after rendering, because rendering rewrites it.
     */
    private String onclick(String userAgent, String onclick, String disabledTime) throws Exception {
        EJCATSubmitTag tag = new EJCATSubmitTag();
        tag.setOnclick(onclick);
        tag.setDisabledTime(disabledTime);
        page(userAgent).setAttribute("form", "f1");
        run(tag);
        return tag.getOnclick();
    }

    @Test
    public void submitDisablesItselfForFirefoxAndSafari() throws Exception {
        // Firefox prepends "this.disabled=true;" to the given onclick. Safari does too, and with a
        // null onclick and an empty time, that prefix is all that remains.
        assertEquals("this.disabled=true;send('f1');", onclick("Mozilla/5.0 Firefox/115.0", "send('${form}')", null));
        assertEquals("this.disabled=true;", onclick("Mozilla/5.0 Safari/605", null, ""));
        // With a time of 500, the button is kept in a generated variable (v plus digits) and
        // re-enabled by setTimeout after 500 ms.
        assertTrue(onclick("Firefox", "send()", "500").matches("this\\.disabled=true;(v\\d+)=this;setTimeout\\(function\\(\\)\\{\\1\\.disabled=false;\\},500\\);send\\(\\);"));
        // An onclick that already disables the button only gains a trailing semicolon; the prefix
        // is not added twice.
        assertEquals("this.disabled = true;", onclick("Firefox", "this.disabled = true", null));
        // A Chrome user agent also contains "Safari", yet its onclick is left unchanged.
        assertEquals("send()", onclick("Mozilla/5.0 Chrome/120.0 Safari/537", "send()", null));
        System.setProperty("oit.disable.EJCATSubmitTag", "S");
        // Setting this property to "S" leaves the onclick unchanged even for Firefox.
        assertEquals("send()", onclick("Firefox", "send()", null));
    }

    @Test
    public void configurationWritesEncodedLibrariesAndTheScriptsOfTheFieldsOnThePage() throws Exception {
        EJCATConfigurationTag tag = new EJCATConfigurationTag();
        tag.setPageContext(page("Firefox"));
        // Added before URL rewriting is switched on, so the path is only prefixed with the
        // context, not encoded.
        tag.addLibrary(page, "/js/a.js");
        tag.setUseUrlRewrite(true);
        tag.setScriptsSrc("scripts");
        // A relative path gets the context path and, with rewriting on, the ";jsessionid=1"
        // suffix. addScriptLibrary below also inserts scriptsSrc: "/oit/scripts/c.js".
        tag.addLibrary(page, "js/b.js");
        tag.addScriptLibrary(page, "c.js");
        assertEquals("<script src=\"/oit/js/a.js\" type=\"text/javascript\"></script>\n"
            + "<script src=\"/oit/js/b.js;jsessionid=1\" type=\"text/javascript\"></script>\n"
            + "<script src=\"/oit/scripts/c.js;jsessionid=1\" type=\"text/javascript\"></script>\n", response.getContentAsString());

        // Nothing on the page needs scripts yet, so neither function is written.
        tag.doStartTag();
        assertEquals(-1, response.getContentAsString().indexOf("validateBirthdate"));
        assertEquals(-1, response.getContentAsString().indexOf("fileSelectHandler"));
        // Only setting a page context on these fields, with no rendering, is enough for the next
        // doStartTag to write their scripts.
        for (String id : new String[] {"nom", "birthdateFieldTag1", "birthdateFieldTag2"}) {
            TextFieldTag field = new TextFieldTag();
            field.setPageContext(page);
            field.setStyleId(id);
        }
        new EJCATFileFieldTag().setPageContext(page);
        tag.doStartTag();
        String scripts = response.getContentAsString();
        // Two birthdate fields still yield one validateBirthdate function: the first and last
        // index match.
        assertEquals(scripts.indexOf("function validateBirthdate"), scripts.lastIndexOf("function validateBirthdate"));
        assertTrue(scripts.contains("confirm(\"msg alerta.dataInferior100anys\")"));
        assertTrue(scripts.contains("function fileSelectHandler") && scripts.contains("alert(\"msg fileupload.exceeded\")"));
    }

    @Test
    public void pagingPrintsTheListsParametersAndTheReferer() throws Exception {
        ValueListInfo info = new ValueListInfo();
        info.setPagingPage(2);
        info.setPagingNumberPer(10);
        ValueListSpaceTag space = new ValueListSpaceTag();
        space.setValueList(new DefaultListBackedValueList(Arrays.asList(), info));
        space.setTableId("t");
        EJCATDefaultPagingTag tag = new EJCATDefaultPagingTag();
        tag.setParent(space);
        // The paging tag writes to System.out, so standard output is captured and restored in
        // finally even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            tag.setPageContext(page("Firefox"));
            request.addHeader("Referer", "/oit/inici.do");
            // The referer header is added after page() builds the request, since page() replaces
            // it.
            assertEquals(Tag.SKIP_BODY, tag.doStartTag());
            assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
        } finally {
            System.setOut(out);
        }
        // Each parameter name carries the table id "t" as a suffix: page 2 and 10 per page give
        // "pagingPaget=2&pagingNumberPert=10".
        assertTrue(printed.toString().contains("ENTRO pagingPaget=2&pagingNumberPert=10"));
        assertTrue(printed.toString().contains("ENTRO /oit/inici.do"));
    }
}
