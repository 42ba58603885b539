/*
 * Makes submit buttons disable themselves when clicked by prefixing this.disabled=true to their
 * onclick script. It applies only when the system property oit.disable.EJCATSubmitTag is not S and
 * the User-Agent is judged to be Firefox. When disabledTime is set, a timeout re-enables the
 * button. Any exception during the rewrite is caught and ignored.
 */
package cat.gencat.justicia.oit.web.tags;

import fr.improve.struts.taglib.layout.el.Expression;

import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import net.opentrends.openframe.services.web.struts.taglib.forms.SubmitTag;

public class EJCATSubmitTag extends SubmitTag {

    /**
     * Shared by all instances, so names made in the same millisecond still differ; incrementAndGet
     * keeps it correct across concurrent requests.
     */
    private static final AtomicLong BUTTONS = new AtomicLong();

    private String disabledTime;

    @Override
    protected void initDynamicValues() {

        super.initDynamicValues();

        if (!"S".equals(System.getProperty("oit.disable.EJCATSubmitTag"))) {
            try {
                HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
                String userAgent = request.getHeader("User-Agent");

                if (userAgent != null && isFirefox(userAgent)) {
                    // A null script becomes empty; otherwise it is made to end with a semicolon so
                    // it stays a separate statement after the prefix.
                    this.jspOnclick = this.getOnclick();
                    if (this.jspOnclick == null) {
                        this.jspOnclick = "";
                    } else if (!this.jspOnclick.endsWith(";")) {
                        this.jspOnclick = this.jspOnclick + ";";
                    }
                    // Skipped when the script already sets disabled=true, compared with all
                    // whitespace removed, so the disable is not added twice.
                    if (!this.jspOnclick.replaceAll("\\s", "").contains("disabled=true")) {
                        if (this.disabledTime != null && !"".equals(this.disabledTime)) {
                            // A global named from the time and a counter, one per button, keeps the
                            // button for the timeout, which re-enables it after disabledTime
                            // milliseconds. disabledTime is inserted into the script as written.
                            String variable = "v" + System.currentTimeMillis() + BUTTONS.incrementAndGet();
                            this.jspOnclick = "this.disabled=true;" + variable + "=this;" +
                                              "setTimeout(function(){" + variable + ".disabled=false;}," + disabledTime + ");" +
                                              this.jspOnclick;
                        } else {
                            this.jspOnclick = "this.disabled=true;" + this.jspOnclick;
                        }
                    }
                    // The combined script is evaluated as an expression against the page context
                    // before it is set.
                    this.setOnclick(Expression.evaluate(this.jspOnclick, this.pageContext));
                }
            } catch (Exception e) {
            }
        }
    }

    public String getDisabledTime() {
        return disabledTime;
    }

    public void setDisabledTime(String disabledTime) {
        this.disabledTime = disabledTime;
    }

    /**
     * Treats every agent as Firefox unless it mentions msie or chrome without firefox; a Chrome
     * string gives false, and a string with neither word gives true.
     */
    private boolean isFirefox(String userAgent) {
        boolean firefox = true;

        if (userAgent.toLowerCase().indexOf("msie") >= 0
            || userAgent.toLowerCase().indexOf("chrome") >= 0) {
            if (userAgent.toLowerCase().indexOf("firefox") < 0) {
                firefox = false;
            }
        }

        return firefox;
    }


}
