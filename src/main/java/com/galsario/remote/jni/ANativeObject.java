/*
 * Abstract base that gives subclasses a shared long field, pNativeObject.
 */
package com.galsario.remote.jni;

public abstract class ANativeObject {
    protected long pNativeObject;
}
