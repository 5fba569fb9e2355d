/*
 * Caches one process-wide policy: the first call builds the given class through its no-argument
 * constructor, and later calls return that instance whatever class they pass. When creation fails,
 * the error is logged, null is returned and the next call retries.
 */
package com.galsario.remote.flavor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlavorPolicyBuilder {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");
    private static FlavorPolicy instance;
    public synchronized static <T extends FlavorPolicy> T getPolicy(Class<T> policy) {
        if(instance == null) {
            try {
                instance = policy.newInstance();
            } catch (IllegalAccessException e) {
                logger.error("FlavorPolicyBuilder IllegalAccessException:\n" , e);
            } catch (InstantiationException e) {
                logger.error("FlavorPolicyBuilder InstantiationException:\n" , e);
            }
        }

        return (T) instance;
    }
}
