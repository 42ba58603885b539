/* Stand-in for ValueList Handler's ValueListSpaceTag, written from the library's calls. */
package net.mlw.vlh.web.tag;

import javax.servlet.jsp.tagext.TagSupport;

import net.mlw.vlh.ValueList;
import net.mlw.vlh.web.ValueListConfigBean;

/** The tag around a list's table: holds the ValueList and the table id. */
public class ValueListSpaceTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private ValueList valueList;

    private String tableId;

    private ValueListConfigBean config = new ValueListConfigBean();

    public void setValueList(ValueList valueList) {
        this.valueList = valueList;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public ValueListConfigBean getConfig() {
        return config;
    }

    public TableInfo getTableInfo() {
        return new TableInfo(tableId, valueList.getValueListInfo());
    }

    @Override
    public int doStartTag() {
        return EVAL_BODY_INCLUDE;
    }
}
