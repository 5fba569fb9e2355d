/*
 * Loads and saves ServerConfig values synchronously through a TagRepository. ExtraMapper turns
 * them into Region2 rows and back, including the JSON-encoded endpoints.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.ServerConfig;
import com.galsario.remote.database.mapper.ExtraMapper;
import com.galsario.remote.database.room.Region2;
import com.galsario.remote.database.repository.TagRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final TagRepository repository;

    private final ExtraMapper mapper;

    public ScriptViewModel(TagRepository repository) {
        this.repository = repository;
        this.mapper = new ExtraMapper();
    }

    /**
     * A null key or a missing row gives null. Otherwise the row's JSON is parsed back into
     * endpoints.
     */
    public ServerConfig loadScript(String key) {
        if (key == null) {
            return null;
        }
        Region2 room = repository.findTag(key);
        return (room != null) ? mapper.fromRoom(room) : null;
    }

    /**
     * A null config is ignored, so nothing is written.
     */
    public void saveScript(ServerConfig extra) {
        if (extra == null) {
            return;
        }
        repository.saveTag(mapper.toRoom(extra));
    }
}
