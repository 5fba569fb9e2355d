/*
 * Notification with id, kind, severity, an until string, text and link. Its only constructor
 * copies these from a FulongInfoXML and parses the two numeric fields.
 */
package com.galsario.fulong.json;

import com.galsario.fulong.util.UrlUtils;
import com.galsario.fulong.xml.FulongInfoXML;

public class FulongNotificationJson
{
    private Integer id;
    private String kind;
    private Integer severity;
    private String until;
    private String text;
    private String link;

    public Integer getId()
    {
        return id;
    }

    public String getKind()
    {
        return kind;
    }

    public Integer getSeverity()
    {
        return severity;
    }

    public String getUntil()
    {
        return until;
    }

    public String getText()
    {
        return text;
    }

    public String getLink() {
        return link;
    }

    public FulongNotificationJson(FulongInfoXML info)
    {
        kind = info.getKind();
        // When UrlUtils.isEmpty reports the value empty, severity stays null; otherwise
        // Integer.parseInt runs, so "2" gives 2 while "high" throws NumberFormatException out of
        // the constructor.
        severity = UrlUtils.isEmpty((CharSequence) info.getSeverity()) ? null : Integer.parseInt(info.getSeverity());
        link = info.getLink();
        // The same rule applies to id, taken from getNo.
        id = UrlUtils.isEmpty((CharSequence) info.getNo()) ? null : Integer.parseInt(info.getNo());
        text = info.getText();
        until = info.getUntil();
    }
}
