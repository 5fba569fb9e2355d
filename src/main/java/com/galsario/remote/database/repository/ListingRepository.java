/*
 * Looks up server details for one account and uuid, returning the DAO's LiveData so observers see
 * later changes. Nothing is written here, so no work is queued on the database executor.
 */
package com.galsario.remote.database.repository;

import androidx.lifecycle.LiveData;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.room.CredentialDao;
import com.galsario.remote.database.room.RecentSessionDao;
import com.galsario.remote.database.room.ServerDetails;
import com.galsario.remote.database.room.ServerDetailsDao;
import com.galsario.remote.database.room.ServerMacDao;

public class ListingRepository {

    private final ServerDetailsDao listingDao;
    public final RecentSessionDao settingDao;
    private final CredentialDao connectionDao;
    private final ServerMacDao deviceDao;

    public ListingRepository(final ServerDetailsDao listingDao,
                             final RecentSessionDao settingDao,
                             final CredentialDao connectionDao,
                             final ServerMacDao deviceDao) {
        this.listingDao = listingDao;
        this.settingDao = settingDao;
        this.connectionDao = connectionDao;
        this.deviceDao = deviceDao;
    }

    /**
     * Returns null instead of a LiveData when the uuid is missing. Otherwise the result comes
     * straight from findServerDetails, with account passed first and uuid second.
     */
    public LiveData<ServerDetails> queryListing(final BaseQuery query) {
        if (query.uuid == null) {
            return null;
        }

        return listingDao.findServerDetails(query.account, query.uuid);
    }
}
