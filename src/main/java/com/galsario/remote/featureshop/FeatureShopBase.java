/*
 * Abstract observable base whose constructor and refresh() do nothing; subclasses may override
 * refresh().
 */
package com.galsario.remote.featureshop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FeatureShopBase extends NotifyingObservable {
    private final static Logger LOG = LoggerFactory.getLogger("ST-FeatureShop");

    public FeatureShopBase() {}

    public  void refresh() {}
}
