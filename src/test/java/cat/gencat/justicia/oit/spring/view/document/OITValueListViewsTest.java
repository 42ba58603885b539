/*
 * Renders a three-row value list through the PDF and Excel views and checks the downloaded file's
 * name and contents. The name is built from the request's context path and the session's usuId, so
 * each test varies those two values. The views' name helpers are also called directly with null
 * and empty parts.
 */
package cat.gencat.justicia.oit.spring.view.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;
import net.opentrends.openframe.core.util.arrays.ArrayObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.View;

public class OITValueListViewsTest {

    private final MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * Rows are ArrayObject instances holding {id, "nom0"+id}, e.g. {3, "nom03"}; the views read
     * them from the model key "llista".
     */
    private void render(View view, String contextPath, String user) throws Exception {
        List<ArrayObject> rows = new ArrayList<ArrayObject>();
        for (int id = 1; id <= 3; id++) {
            ArrayObject row = new ArrayObject();
            row.setArray(new Object[] {id, "nom0" + id});
            rows.add(row);
        }
        Map<String, Object> model = Collections.<String, Object>singletonMap("llista",
            new DefaultListBackedValueList(rows, new ValueListInfo()));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContextPath(contextPath);
        // The user part of the file name comes from this session attribute; a null user leaves
        // that part empty.
        request.getSession().setAttribute("usuId", user);
        view.render(model, request, response);
    }

    @Test
    public void pdfViewSendsTheRowsAsANamedAttachment() throws Exception {
        render(new OITValueListPdfView(), "/oit", "u1");
        // Context path "/oit" appears as "oit" in the name, without its slash, followed by the
        // user "u1".
        assertEquals("attachment; filename=llistat_oit_u1.pdf", response.getHeader("Content-Disposition"));
        String text = new PdfTextExtractor(new PdfReader(response.getContentAsByteArray())).getTextFromPage(1);
        assertTrue(text, text.contains("1 nom01") && text.contains("3 nom03"));
    }

    @Test
    public void excelViewSendsTheRowsAsANamedAttachment() throws Exception {
        render(new OITValueListExcelView(), "/oit", null);
        // With a null user the name keeps both separators: "llistat_oit_.xls".
        assertEquals("attachment; filename=llistat_oit_.xls", response.getHeader("Content-Disposition"));
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        assertEquals("nom03", sheet.getRow(2).getCell(1).getStringCellValue());
        // Three physical rows for three list rows, so the sheet holds no extra header row, and row
        // index 2 holds the third item.
        assertEquals(3, sheet.getPhysicalNumberOfRows());
    }

    @Test
    public void atTheRootContextTheNamesHaveNoApplication() throws Exception {
        render(new OITValueListPdfView(), "", "u1");
        render(new OITValueListExcelView(), "", "u1");
        // Both renders write to the same response, so getHeaders returns the PDF header, then the
        // Excel one. An empty context path leaves two adjacent underscores.
        assertEquals(Arrays.asList("attachment; filename=llistat__u1.pdf", "attachment; filename=llistat__u1.xls"),
            response.getHeaders("Content-Disposition"));
    }

    @Test
    public void fileNamesJoinTheFilledValues() {
        OITValueListPdfView pdf = new OITValueListPdfView();
        OITValueListExcelView excel = new OITValueListExcelView();
        // A null and an empty application both collapse to nothing between the underscores.
        // getName with a null middle part gives just the base name and extension.
        assertEquals("llistat__u1.pdf", pdf.resolveName(null, "u1", null));
        assertEquals("llistat_oit_.pdf", pdf.resolveName("oit", "", null));
        assertEquals("llistat__u1.xls", excel.resolveName("", "u1", null));
        assertEquals("llistat.xls", excel.getName(".xls", null, "llistat"));
    }
}
