package com.galsario.remote.login2;

/**
 * An interface to transform an account name into the key it is stored under.
 */
public interface AccountNameTransformer {
    /**
     * Must return the same key for the same account on every call, because reads and writes both
     * look records up by it.
     */
    public String transform(String account);
}
