package com.galsario.fulong.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of the be-status crisis document, which wraps one info element. info is
 * required, so a document without it fails deserialization.
 */
@Root
public class FulongSystemcrisisXML {
    @Element(name = "info")
    private FulongInfoXML info;

    public FulongInfoXML getInfo() {
        return info;
    }
}
