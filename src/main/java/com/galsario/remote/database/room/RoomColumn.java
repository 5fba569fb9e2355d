/*
 * Plain data holder for one column's name, type and position.
 */
package com.galsario.remote.database.room;

public class RoomColumn {
    public String name;
    public String type;
    public int position;
}
