package cat.gencat.justicia.oit.web.valuelist.adapter.util;

import net.mlw.vlh.ValueListInfo;

/**
 * The Class OITValueListInfo.
 */
public class OITValueListInfo extends ValueListInfo {
   
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The export. */
	private boolean export;
    
    /**
     * Instantiates a new OIT value list info.
     *
     * @param orig the orig
     */
    public OITValueListInfo(ValueListInfo orig) {
        super();
        
        // Only filters, rows per page and page number are taken from orig. Sorting and every other
        // field keep the defaults from super(), and export starts as false.
        this.setFilters(orig.getFilters());
        this.setPagingNumberPer(orig.getPagingNumberPer());
        this.setPagingPage(orig.getPagingPage());
    }

	/**
	 * Checks if is export.
	 *
	 * @return true, if is export
	 */
	public boolean isExport() {
		return export;
	}


	/**
	 * Sets the export.
	 *
	 * @param export the new export
	 */
	public void setExport(boolean export) {
		this.export = export;
	}
}
