/*
 * Contract for choosing a file name, given the names already taken.
 */
package com.galsario.remote.utils;

import java.util.ArrayList;

public interface FileNameResolver {

    String resolveName(String inputFileName, ArrayList<String> namesInUse);

}
