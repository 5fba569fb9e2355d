/*
 * Describes one team: its id, name, owner, time left, capacity, a user entry and the team's
 * gateway groups. The user's role is kept as the raw string from JSON. ROLE_ENUM gives the
 * matching string for each known role.
 */
package com.galsario.fulong.json;

public class FulongTeamJson {
    public static class FulongUserJson {
        /**
         * Each constant holds its lowercase string, for example ADMIN.getRole() returns admin.
         * That string is the form to compare with FulongUserJson.getRole().
         */
        public enum ROLE_ENUM {
            OWNER("owner"),
            ADMIN("admin"),
            MEMBER("member");

            private String role;
            ROLE_ENUM(String role) {
                this.role = role;
            }

            public String getRole() {
                return role;
            }
        }


        private String spid;
        /**
         * A raw string, not ROLE_ENUM, so a value other than owner, admin or member is kept as it
         * is.
         */
        private String role;
        private Boolean status;

        public String getSpid() {
            return spid;
        }

        public String getRole() {
            return role;
        }

        public Boolean getStatus() {
            return status;
        }
    }
    private Integer id;
    private String name;
    private String owner;
    private Integer time_left;
    private Integer capacity;
    private FulongUserJson user;
    private FulongMdsesJson gateway_groups;
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public Integer getTimeLeft() {
        return time_left;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public FulongUserJson getUser() {
        return user;
    }

    public FulongMdsesJson getGatewayGroups() {
        return gateway_groups;
    }
}
