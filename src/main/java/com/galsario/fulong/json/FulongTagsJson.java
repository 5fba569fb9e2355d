/*
 * Holds a reply's tag list. Each tag carries an id, a name, a manageable flag and a value read
 * from conn_pool. The getters rename the snake_case fields, so getName and getId return tag_name
 * and tag_id.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FulongTagsJson {
    public class FulongTagJson {
        @SerializedName("conn_pool")
        private Integer connPool;
        private String tag_name;
        private Integer tag_id;
        private Boolean manageable;

        public String getName() {
            return tag_name;
        }

        public Integer getId() {
            return tag_id;
        }

        public Boolean getManageable() {
            return manageable;
        }

        public Integer getConnPool() {
            return connPool;
        }
    }
    private List<FulongTagJson> tags;

    public List<FulongTagJson> getTags() {
        return tags;
    }
}
