/*
 * FileNameResolver that returns the requested name unchanged and leaves the in-use list untouched.
 */
package com.galsario.remote.utils;

import java.util.ArrayList;

public class IdentityFileNameResolver implements FileNameResolver {

    @Override
    public String resolveName(String inputFileName, ArrayList<String> namesInUse) {
        return inputFileName;
    }
}
