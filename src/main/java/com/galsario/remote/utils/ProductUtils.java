/*
 * Converts raw product-line text and numeric mode codes into their enum constants, throwing
 * IllegalArgumentException when no constant matches.
 */
package com.galsario.remote.utils;

import com.galsario.fulong.ProductTypes;
import com.galsario.fulong.task.ServersTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Any valueOf failure, including one caused by a null line, is logged with its exception and
     * replaced by an IllegalArgumentException with a fixed message.
     */
    public static ProductTypes.ProductCode parseProductLine(String line) {
        try {
            return ProductTypes.ProductCode.valueOf(line);
        } catch (Exception e) {
            LOG.error("Product.Line.valueOf({}) exception:\n", line, e);
        }
        throw new IllegalArgumentException("IllegalArgument of product line");
    }

    /**
     * Scans Mode.values() in order and returns the first constant whose getCode equals code.
     */
    public static ServersTask.Mode findModeById(int code) {
        for (ServersTask.Mode m : ServersTask.Mode.values()) {
            if (m.getCode() == code) return m;
        }
        throw new IllegalArgumentException("IllegalArgument of mode");
    }
}
