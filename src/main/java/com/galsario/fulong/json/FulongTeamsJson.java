/*
 * Groups the teams a reply returns: the support, sta and business teams, each a FulongTeamJson,
 * plus the top-level gateway groups. Any team absent from the reply is returned as null.
 */
package com.galsario.fulong.json;

public class FulongTeamsJson {
    private FulongTeamJson support_team;
    private FulongTeamJson sta_team;
    private FulongTeamJson business_team;
    private FulongMdsesJson gateway_groups;

    public FulongTeamJson getSupportTeam() {
        return support_team;
    }

    public FulongTeamJson getStaTeam() {
        return sta_team;
    }

    public FulongTeamJson getBusinessTeam() {
        return business_team;
    }

    public FulongMdsesJson getGatewayGroups() {
        return gateway_groups;
    }
}
