/*
 * Text field tag that turns acute accents into apostrophes, both in the raw value set on it and in
 * the entity form read back.
 */
package cat.gencat.justicia.oit.web.tags;

import net.opentrends.openframe.services.web.struts.taglib.forms.fields.TextFieldTag;

public class EJCATTextFieldTag extends TextFieldTag {

    @Override
    public String getValue() {

        // Null stays null. The &#180; entity is shown as an apostrophe.
        String value = super.getValue();
        if (value != null) {
            value = value.replaceAll("&#180;", "'");
        }
        return value;
    }

    @Override
    public void setValue(String value) {
        // The character U+00B4 is replaced before the value is stored; null is passed through.
        if (value != null) {
            value = value.replaceAll("\u00b4", "'");
        }
        super.setValue(value);
    }
}
