/*
 * Stores TagRecord values as AssociateRegion rows by mapping them with TagMapper and passing them
 * to an EventRepository. This path only writes.
 */
package com.galsario.remote.database.viewmodel;

import androidx.lifecycle.ViewModel;

import com.galsario.remote.database.TagRecord;
import com.galsario.remote.database.mapper.TagMapper;
import com.galsario.remote.database.repository.EventRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final EventRepository repository;
    private final TagMapper mapper = new TagMapper();

    public TagViewModel(EventRepository repository) {
        this.repository = repository;
    }

    /**
     * A null tag is ignored, so nothing is saved.
     */
    public void saveTag(TagRecord tag) {
        if (tag == null) {
            return;
        }
        repository.saveEvent(mapper.toRoom(tag));
    }
}
