package com.galsario.remote.lookup;

/**
 * Lookup Engine environment for data
 */
public interface LookupEnvironment {
    /**
     * Data sources a lookup setup draws on: the store, the address config and infra gen parsing.
     */
    LookupPersist getPersist();

    ServerAddressFactory.ServerAddressConfig getConfig();

    int parseInfraGen(String infraGen);
}
