package cat.gencat.justicia.oit.web.tags;

import net.opentrends.openframe.services.web.struts.taglib.forms.fields.TextFieldTag;

public class EJCATTextFieldTag extends TextFieldTag {

    @Override
    public String getValue() {

        // Null stays null. The &#180; entity is shown as an apostrophe.
        String aux = super.getValue();
        String aux2 = null;
        if (aux != null) {
            aux2 = aux.replaceAll("&#180;", "\'");
        }
        return aux2;
    }

    @Override
    public void setValue(String value) {
        String aux = null;
        if (value != null) {
            aux = value.replaceAll("\u00b4", "\'");
        }
        super.setValue(aux);
    }
}
