/*
 * Serializable tag holding the name and id copied from a FulongTagJson at construction. state
 * starts at 0 and is changed only through setState.
 */
package com.galsario.remote.bean;

import com.galsario.fulong.json.FulongTagsJson;

import java.io.Serializable;

public class Tag implements Serializable {
    private String name;
    private int id;
    private int state;

    public Tag(FulongTagsJson.FulongTagJson tagJson) {
        name = tagJson.getName();
        id = tagJson.getId();
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setState(int i) {
        state = i;
    }

    public int getState() {
        return state;
    }

}
