package com.galsario.remote.lookup;

public interface LookupApi {

    /**
     * Code 1 means success in the lookup code. The error constructor leaves data null, and the
     * data constructor leaves error null.
     */
    class LookupResult<T> {
        public final int code;

        public final T data;
        public final LookupErrorInfo error;

        public LookupResult(int code, T data) {
            this(code, data, null);
        }

        public LookupResult(int code, LookupErrorInfo error) {
            this(code, null, error);
        }

        public LookupResult(int code, T data, LookupErrorInfo error) {
            this.code = code;
            this.data = data;
            this.error = error;
        }
    }

    /**
     * Query the lookup server, using the cached result while the cache is valid.
     *
     * @param context request context
     */
    LookupResult<LookupBean> queryLookup(LookupContext2 context);

    /**
     * Query the region info of the context's region code,
     * using the cached result while the cache is valid.
     *
     * @param context request context
     */
    LookupResult<FqdnBean> queryFqdn(LookupContext2 context);

    /**
     * @param context request context
     * @return Cached FQDN bean, or null if there is no valid cache
     */
    FqdnBean getCachedFqdn(LookupContext2 context);


}
