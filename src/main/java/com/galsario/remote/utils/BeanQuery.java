package com.galsario.remote.utils;

import java.util.List;

/**
 * A query over one table of the legacy database; null params query every row.
 */
@Deprecated
public interface BeanQuery<T> {
    interface QueryParams {
    }

    List<T> query(QueryParams params);

    default void createTable() {
    }
}
