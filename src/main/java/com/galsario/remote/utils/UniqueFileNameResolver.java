/*
 * Picks a file name that is not yet in the given list by inserting a "(n)" counter before the
 * extension, and records the chosen name in that list.
 */
package com.galsario.remote.utils;

import java.util.ArrayList;

public class UniqueFileNameResolver implements FileNameResolver {

    @Override
    public String resolveName(String inputFileName, ArrayList<String> namesInUse) {
        String resolvedFileName = inputFileName;

        return resolveUniqueName(inputFileName, resolvedFileName, namesInUse, 1);
    }

    /**
     * On a clash it rebuilds the name from the original input with the current count, then
     * recurses with count+1 and checks the whole list again. Example: "a.txt" against {"a.txt",
     * "a(1).txt"} tries "a(1).txt", then returns "a(2).txt".
     */
    String resolveUniqueName(String inputFileName, String resolvedFileName, ArrayList<String> namesInUse, int count) {
        for (String name : namesInUse) {
            if (name.equals(resolvedFileName)) {
                // Only the last dot counts, so "x.tar.gz" becomes "x.tar(1).gz"; a name without a
                // dot gets the counter appended at the end.
                if (inputFileName.contains(".")) {
                    resolvedFileName = inputFileName.substring(0, inputFileName.lastIndexOf("."));
                    resolvedFileName += ("(" + count + ")");
                    resolvedFileName += inputFileName.substring(inputFileName.lastIndexOf("."));
                } else {
                    resolvedFileName = inputFileName + ("(" + count + ")");
                }

                return resolveUniqueName(inputFileName, resolvedFileName, namesInUse, ++count);
            }
        }

        // The list is updated so that later calls with the same list never return this name again.
        namesInUse.add(resolvedFileName);
        return resolvedFileName;
    }
}
