/*
 * Turns a TagRecord into an AssociateRegion row by copying its user id, uuid and value. A null tag
 * gives null.
 */
package com.galsario.remote.database.mapper;

import com.galsario.remote.database.TagRecord;
import com.galsario.remote.database.room.AssociateRegion;

public class TagMapper {

    public AssociateRegion toRoom(TagRecord tag) {
        if (tag == null) {
            return null;
        }
        return new AssociateRegion(tag.userId, tag.uuid, tag.value);
    }
}
