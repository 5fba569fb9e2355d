/*
 * Stores nothing: every save is dropped and every read returns null, so a LookupManager using it
 * has no persisted data between calls.
 */
package com.galsario.remote.lookup;

import java.util.List;

public class NoOpLookupPersist implements LookupPersist {

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {

    }

    @Override
    public void saveLookup(LookupBean lookupBean) {

    }

    @Override
    public void saveFqdnList(String platform, List<FqdnBean> fqdnBeans) {

    }

    @Override
    public void saveServer(LookupServer lookupServer) {

    }

    @Override
    public FqdnBean getFqdn(String email) {
        return null;
    }

    @Override
    public LookupBean getLookup(String email) {
        return null;
    }

    @Override
    public LookupServer getServer(String email) {
        return null;
    }
}
