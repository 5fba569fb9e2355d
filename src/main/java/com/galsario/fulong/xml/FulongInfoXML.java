/*
 * Binds one XML element with kind, no, severity and until attributes, a text child and an optional
 * link child, using Simple XML annotations; every value stays a string.
 */
package com.galsario.fulong.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FulongInfoXML {
    @Attribute(name = "kind")
    private String kind;

    @Attribute(name = "no")
    private String no;

    @Attribute(name = "severity")
    private String severity;

    @Attribute(name = "until")
    private String until;

    @Element(name = "text")
    private String text;

    /**
     * Only link is optional; the attributes and text are required by default, so a document
     * missing any of them fails to deserialize.
     */
    @Element(name = "link", required = false)
    private String link;

    public String getKind() {
        return kind;
    }

    public String getNo() {
        return no;
    }

    public String getSeverity() {
        return severity;
    }

    public String getUntil() {
        return until;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
