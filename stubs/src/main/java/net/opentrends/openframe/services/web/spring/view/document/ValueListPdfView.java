/* Stand-in for openFrame's ValueListPdfView, written from the library's calls. */
package net.opentrends.openframe.services.web.spring.view.document;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.springframework.web.servlet.view.document.AbstractPdfView;

/** Writes each ValueList of the model as a table, a row per entry. */
public class ValueListPdfView extends AbstractPdfView {

    @Override
    protected void buildPdfDocument(Map<String, Object> model, Document document, PdfWriter writer,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        for (List<Object[]> rows : ValueListRows.of(model)) {
            if (rows.isEmpty()) {
                continue;
            }
            PdfPTable table = new PdfPTable(rows.get(0).length);
            for (Object[] row : rows) {
                for (Object cell : row) {
                    table.addCell(cell == null ? "" : String.valueOf(cell));
                }
                table.completeRow();
            }
            document.add(table);
        }
    }
}
