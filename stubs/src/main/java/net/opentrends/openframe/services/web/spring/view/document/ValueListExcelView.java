/* Stand-in for openFrame's ValueListExcelView, written from the library's calls. */
package net.opentrends.openframe.services.web.spring.view.document;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.servlet.view.document.AbstractExcelView;

/** Writes each ValueList of the model as a sheet, a row per entry. */
public class ValueListExcelView extends AbstractExcelView {

    @Override
    protected void buildExcelDocument(Map<String, Object> model, HSSFWorkbook workbook,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        for (List<Object[]> rows : ValueListRows.of(model)) {
            HSSFSheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.size(); r++) {
                HSSFRow row = sheet.createRow(r);
                Object[] cells = rows.get(r);
                for (int c = 0; c < cells.length; c++) {
                    row.createCell(c).setCellValue(cells[c] == null ? "" : String.valueOf(cells[c]));
                }
            }
        }
    }
}
