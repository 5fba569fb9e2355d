/*
 * Persists lookup data into the Room database through three view model wrappers, keying each
 * record by the account name passed through the transformer. Writes turn beans into database
 * records through the two nested mappers, which apply the transformer themselves. Reads transform
 * the account, load the record, and then map it back with the caller's untransformed name, so
 * returned beans never carry the storage key. A null transformer makes every path use the raw
 * account name as the key. saveLookup writes one FQDN record and one tag per associated region.
 */
package com.galsario.remote.login2;

import android.content.Context;

import com.galsario.remote.database.ServerConfig;
import com.galsario.remote.database.ServerStatus;
import com.galsario.remote.database.TagRecord;
import com.galsario.remote.database.room.ServerRoomDatabase;
import com.galsario.remote.database.viewmodel.ProfileViewModel;
import com.galsario.remote.database.viewmodel.ScriptViewModel;
import com.galsario.remote.database.viewmodel.TagViewModel;
import com.galsario.remote.database.repository.AccountRepository;
import com.galsario.remote.database.repository.EventRepository;
import com.galsario.remote.database.repository.TagRepository;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupBean;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.LookupServer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseLookupRepository implements LookupPersist {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    /**
     * fqdnStore saves and loads ServerConfig records through tagDao, serverStore does the same for
     * ServerStatus records through accountDao, and regionStore saves TagRecord entries through
     * eventDao.
     */
    private final ScriptViewModel fqdnStore;
    private final ProfileViewModel serverStore;
    private final TagViewModel regionStore;

    /**
     * May be null; every use checks it and falls back to the raw account name. Both mappers
     * receive this same instance, so writes and reads derive the same key.
     */
    private final AccountNameTransformer accountNameTransformer;
    private final FqdnMapper fqdnMapper;
    private final LookupServerMapper serverMapper;

    public DatabaseLookupRepository(Context context, AccountNameTransformer transformer) {
        // All three stores are built on this one database instance.
        ServerRoomDatabase db = ServerRoomDatabase.getDatabase(context);
        fqdnStore = new ScriptViewModel(new TagRepository(db.tagDao()));
        serverStore = new ProfileViewModel(new AccountRepository(db.accountDao()));
        regionStore = new TagViewModel(new EventRepository(db.eventDao()));
        accountNameTransformer = transformer;
        fqdnMapper = new FqdnMapper(transformer);
        serverMapper = new LookupServerMapper(transformer);
    }

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {
        // The mapper transforms fqdnBean.account itself, so the bean must carry the untransformed
        // name. A null bean becomes a null record passed to saveScript.
        fqdnStore.saveScript(fqdnMapper.toDatabase(fqdnBean));
    }

    @Override
    public void saveFqdnList(String account, List<FqdnBean> fqdnBeanList) {
        // currently do nothing.
    }

    @Override
    public FqdnBean getFqdn(String account) {
        final AccountNameTransformer transformer = accountNameTransformer;
        // This must produce the same key that toDatabase used when saving. With
        // DefaultAccountNameTransformer, for example, both sides call buildHexKey on the same
        // name.
        final String transAccount = (transformer != null) ? transformer.transform(account) : account;
        final ServerConfig serverConfig = fqdnStore.loadScript(transAccount);
        // Passing the original account rather than transAccount gives the returned bean the
        // caller's name. The result is null when loadScript returns null.
        return fqdnMapper.toFqdnBean(serverConfig, account);
    }


    @Override
    public void saveLookup(LookupBean lookup) {
        // A null lookup saves nothing, neither the FQDN record nor any region tag.
        if (lookup == null) {
            return;
        }

        final AccountNameTransformer transformer = accountNameTransformer;
        // Only the region tags use this key; saveFqdn below derives its own key from the
        // recommended bean's account field.
        final String account = (transformer != null) ? transformer.transform(lookup.account) : lookup.account;

        saveFqdn(lookup.getRecommendedFqdnBean());
        final List<String> regions = lookup.getAssociatedRegions();
        // Each region becomes one TagRecord keyed by the transformed account, with a null third
        // value. A null list writes no tags, and a region listed twice is passed to saveTag twice.
        if (regions != null) {
            for (String region : regions) {
                regionStore.saveTag(new TagRecord(account, region, null));
            }
        }
    }

    @Override
    public LookupBean getLookup(String account) {
        return null;
    }

    @Override
    public void saveServer(LookupServer lookupServer) {
        logger.trace("lookupServer:{}", lookupServer);
        // serverMapper transforms getAccount() before building the record, so the stored status is
        // keyed the same way as the other records.
        serverStore.saveProfile(serverMapper.toDatabase(lookupServer));
    }

    @Override
    public LookupServer getServer(String account) {
        final AccountNameTransformer transformer = accountNameTransformer;
        // This is the same transform that saveServer applies, so the load hits the saved key; the
        // mapper then puts the caller's account back on the result.
        final String transAccount = (transformer != null) ? transformer.transform(account) : account;
        final ServerStatus serverStatus = serverStore.loadProfile(transAccount);
        return serverMapper.toLookupServer(serverStatus, account);
    }

    /**
     * Converts between FqdnBean and ServerConfig; both directions return null for a null input.
     */
    private static class FqdnMapper {
        private final AccountNameTransformer transformer;

        public FqdnMapper(AccountNameTransformer transformer) {
            this.transformer = transformer;
        }

        public ServerConfig toDatabase(FqdnBean fqdnBean) {
            if (fqdnBean == null) {
                return null;
            }

            final ServerConfig.Endpoints endpoints = new ServerConfig.Endpoints()
                    .setApi(fqdnBean.getApi())
                    .setApiRelay(fqdnBean.getApiRelay())
                    .setApiPremium(fqdnBean.getApiPremium())
                    .setApiWebSocket(fqdnBean.getApiWebSocket())
                    .setWebSos(fqdnBean.getWebSos())
                    .setWeb(fqdnBean.getWeb())
                    .setTrackingApi(fqdnBean.getTrackingApi())
                    .setTrackingCas(fqdnBean.getTrackingCas());
            final AccountNameTransformer tempNameTransformer = transformer;
            final String transAccount = (tempNameTransformer != null) ?
                    tempNameTransformer.transform(fqdnBean.account) : fqdnBean.account;
            // The record stores the transformed account together with the bean's version, region
            // code, region name and the eight endpoints.
            final ServerConfig serverConfig = new ServerConfig(
                    transAccount,
                    fqdnBean.version,
                    fqdnBean.getRegionCode(),
                    fqdnBean.getRegionName(),
                    endpoints
            );
            return serverConfig;
        }

        public FqdnBean toFqdnBean(ServerConfig serverConfig, String account) {
            if (serverConfig == null) {
                return null;
            }
            // ServerConfig holds only the transformed key, so the account comes from the caller.
            // The second builder argument, the region code and the region name are read from
            // webBase, trackingBase and relayBase, and the eight endpoint values are copied back
            // one to one.
            return new FqdnBean.FqdnBeanBuilder(account, serverConfig.webBase)
                    .setRegionCode(serverConfig.trackingBase)
                    .setRegionName(serverConfig.relayBase)
                    .setApi(serverConfig.endpoints.getApi())
                    .setApiRelay(serverConfig.endpoints.getApiRelay())
                    .setApiWebSocket(serverConfig.endpoints.getApiWebSocket())
                    .setApiPremium(serverConfig.endpoints.getApiPremium())
                    .setWeb(serverConfig.endpoints.getWeb())
                    .setWebSos(serverConfig.endpoints.getWebSos())
                    .setTrackingApi(serverConfig.endpoints.getTrackingApi())
                    .setTrackingCas(serverConfig.endpoints.getTrackingCas())
                    .build();
        }
    }

    /**
     * Converts a LookupServer to a ServerStatus and back; a null input gives null.
     */
    private static class LookupServerMapper {
        private final AccountNameTransformer transformer;

        public LookupServerMapper(AccountNameTransformer transformer) {
            this.transformer = transformer;
        }

        public ServerStatus toDatabase(LookupServer lookupServer) {
            if (lookupServer == null) {
                return null;
            }

            // The arguments are, in order, the transformed account followed by the version,
            // infraGen and server values from the LookupServer.
            final ServerStatus serverStatus = new ServerStatus(
                    transformer != null ?
                            transformer.transform(lookupServer.getAccount()) : lookupServer.getAccount(),
                    lookupServer.getVersion(),
                    lookupServer.getInfraGen(),
                    lookupServer.getServer()
            );

            return serverStatus;
        }

        public LookupServer toLookupServer(ServerStatus serverStatus, String account) {
            if (serverStatus == null) {
                return null;
            }

            // Version, infraGen and server are read from uuid, statusCode and message, and the
            // account is the caller's untransformed name.
            return new LookupServer.LookupServerBuilder()
                    .setAccount(account)
                    .setVersion(serverStatus.uuid)
                    .setInfraGen(serverStatus.statusCode)
                    .setServer(serverStatus.message)
                    .build();
        }
    }
}
