/*
 * Holds the default export record limit and the two export request codes.
 */
package cat.gencat.justicia;

public class Constants {

    public static final int NUM_MAX_RECORDS = 1000;

    public static final String EXPORT_PDF = "searchExportPDF";

    public static final String EXPORT_EXCEL = "searchExportExcel";

}
