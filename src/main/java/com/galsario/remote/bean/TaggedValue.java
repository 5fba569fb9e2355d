/*
 * Plain serializable holder of five public fields. The no-argument constructor restates the field
 * defaults, and the other constructor sets all five at once.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class TaggedValue implements Serializable {
    public String text = null;
    public int kind = 0;
    public int flags = 0;
    public Object payload = null;
    public int code = 0;

    public TaggedValue(){
        this.text = null;
        this.kind = 0;
        this.flags = 0;
        this.payload = null;
        this.code = 0;
    }

    public TaggedValue(String text, int kind, int flags, Object payload, int code){
        this.text = text;
        this.kind = kind;
        this.flags = flags;
        this.payload = payload;
        this.code = code;
    }
}
