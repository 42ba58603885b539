/* Stand-in for ValueList Handler's ValueListConfigBean, written from the library's calls. */
package net.mlw.vlh.web;

import net.mlw.vlh.web.tag.support.LinkEncoder;

/** The web configuration of a list: here, how its links are encoded. */
public class ValueListConfigBean {

    private LinkEncoder linkEncoder = new LinkEncoder();

    public LinkEncoder getLinkEncoder() {
        return linkEncoder;
    }

    public void setLinkEncoder(LinkEncoder linkEncoder) {
        this.linkEncoder = linkEncoder;
    }
}
