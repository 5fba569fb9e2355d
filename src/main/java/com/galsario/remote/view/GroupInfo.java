/*
 * Serializable holder for a named group with a description, a code and the computers that belong
 * to it. All three text fields can be changed through setters.
 */
package com.galsario.remote.view;

import com.galsario.remote.bean.UserAccount;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfo implements Serializable {
    private String name;
    private String description;
    private String code;

    /**
     * The reference is final but the list can be changed by anyone. It is serialized with the
     * group, so each UserAccount in it must be serializable for that to work.
     */
    public final ArrayList<UserAccount> computers = new ArrayList<>();

    public GroupInfo(String name, String description, String code) {
        this.name = name;
        this.description = description;
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
