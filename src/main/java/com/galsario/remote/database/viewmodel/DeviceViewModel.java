/*
 * Reads and writes RecentSession rows as DeviceRecord values through a SettingRepository, with
 * DeviceMapper doing the field copying. Reads are one-shot: each observeDevice call returns a new
 * LiveData that receives only the first value of the repository's LiveData. Writes map the record
 * to a row and hand it to the repository.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.DeviceRecord;
import com.galsario.remote.database.mapper.DeviceMapper;
import com.galsario.remote.database.room.RecentSession;
import com.galsario.remote.database.repository.SettingRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final SettingRepository repository;

    private final DeviceMapper mapper;

    public DeviceViewModel(SettingRepository repository) {
        this.repository = repository;
        this.mapper = new DeviceMapper();
    }

    /**
     * A null query or no source LiveData gives null. A null session from the source is posted as a
     * null DeviceRecord.
     */
    public LiveData<DeviceRecord> observeDevice(BaseQuery query) {
        if (query == null) {
            return null;
        }
        LiveData<RecentSession> data = repository.querySetting(query);
        if (data == null) {
            return null;
        }
        final MutableLiveData<DeviceRecord> device = new MutableLiveData<>();
        // Deliver only the first value, then stop observing
        data.observeForever(new Observer<RecentSession>() {
            @Override
            public void onChanged(RecentSession session) {
                data.removeObserver(this);
                device.postValue(mapper.fromRoom(session));
            }
        });
        return device;
    }

    /**
     * A null record is ignored, so nothing reaches the repository.
     */
    public void saveDevice(DeviceRecord record) {
        if (record == null) {
            return;
        }
        repository.saveSetting(mapper.toRoom(record));
    }
}
