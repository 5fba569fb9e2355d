/*
 * Loads one combined server detail for a query. The repository returns a LiveData of
 * ServerDetails, and the view model takes its first value. The nested DetailMapper splits that
 * value into credential, resolution and mac parts, maps them through ServerMapper, DeviceMapper
 * and ConfigMapper, and merges the results into a MergeServer. The Crypto reaches only the
 * ServerMapper, so credential secrets are decrypted while the other parts are copied as they are.
 * Each call posts to its own new MutableLiveData.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.crypto.Crypto;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.mapper.ConfigMapper;
import com.galsario.remote.database.mapper.DeviceMapper;
import com.galsario.remote.database.mapper.ServerMapper;
import com.galsario.remote.database.room.ServerDetails;
import com.galsario.remote.database.repository.ListingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final ListingRepository repository;

    private final DetailMapper mapper;

    public DetailViewModel(ListingRepository repository, Crypto crypto) {
        this.repository = repository;
        this.mapper = new DetailMapper(crypto);
    }

    /**
     * Returns null for a null query or when the repository gives no LiveData. Otherwise the
     * returned LiveData stays empty until the source emits once.
     */
    public LiveData<MergeServer> observeDetail(BaseQuery query) {
        if (query == null) {
            return null;
        }
        LiveData<ServerDetails> data = repository.queryListing(query);
        if (data == null) {
            return null;
        }
        final MutableLiveData<MergeServer> server = new MutableLiveData<>();
        // Deliver only the first value, then stop observing
        data.observeForever(new Observer<ServerDetails>() {
            @Override
            public void onChanged(ServerDetails details) {
                data.removeObserver(this);
                server.postValue(mapper.toDetail(details));
            }
        });
        return server;
    }

    /**
     * Static, so it holds no reference to the view model. Its three mappers are built once and
     * reused for every detail.
     */
    public static class DetailMapper {
        private final ServerMapper serverMapper;
        private final ConfigMapper configMapper;
        private final DeviceMapper deviceMapper;

        public DetailMapper(Crypto crypto) {
            this.serverMapper = new ServerMapper(crypto);
            this.configMapper = new ConfigMapper();
            this.deviceMapper = new DeviceMapper();
        }

        /**
         * A null details value gives null. Each sub-mapper returns null for a null part, so a
         * missing credential, resolution or mac part becomes a null field of the MergeServer
         * rather than an error.
         */
        public MergeServer toDetail(ServerDetails details) {
            if (details == null) {
                return null;
            }
            return new MergeServer(details.userId, details.uuid,
                    serverMapper.fromRoom(details.toServerInfo()),
                    deviceMapper.fromRoom(details.toServerResolution()),
                    configMapper.fromRoom(details.toServerMac()));
        }
    }
}
