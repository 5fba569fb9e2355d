/*
 * Holds Filter, which adds nothing to BeanQuery.QueryParams but marks parameters meant for legacy
 * loads.
 */
package com.galsario.remote.utils;

/**
 * Filters of legacy store loads.
 */
@Deprecated
public final class LegacyQuery {
    private LegacyQuery() {
    }

    public interface Filter extends BeanQuery.QueryParams {
    }
}
