/*
 * Per-account storage (the list save is keyed by platform) that LookupManager reads before a
 * request and writes after one.
 */
package com.galsario.remote.lookup;

import java.util.List;

public interface LookupPersist {

    void saveFqdn(FqdnBean fqdnBean);

    void saveLookup(LookupBean lookupBean);

    void saveFqdnList(String platform, List<FqdnBean> fqdnBeans);

    void saveServer(LookupServer lookupServer);

    FqdnBean getFqdn(String email);

    LookupBean getLookup(String email);

    LookupServer getServer(String email);

}
