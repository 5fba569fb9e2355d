/*
 * Fetches team data for one team id with a single request and keeps the answer for getTeams. Step
 * 0 sends the request as step 1. Step 1, when httpCode is 2, stores the data on result code 20200
 * and pauses two seconds on the listed codes before the base handleResult runs.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.api.TeamRequest;
import com.galsario.fulong.json.FulongTeamsJson;
import com.galsario.fulong.response.ApiResponse;

public class TeamsTask extends FulongTask {
    private FulongTeamsJson mTeams;

    private String teamId;

    public TeamsTask(FulongContext context, String id){
        super(context);
        teamId = id;
    }

    @Override
    protected boolean handleResult(int step, ApiRequest request, int httpCode, ApiResponse response) {
        switch (step) {
            case 0:
                TeamRequest r;
                r = new TeamRequest(getContext(), teamId);
                submitRequest(step + 1, r);
                break;
            case 1:
                if (httpCode == 2) {
                    switch (response.getResultCode()) {
                        case 20200:
                            mTeams = (FulongTeamsJson) response.getData();
                            break;
                        case 40404:
                        case 40416:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                            sleepMillis(2000);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        return super.handleResult(step, request, httpCode, response);
    }

    /**
     * Null until a 20200 answer was seen; a pause code leaves it unchanged.
     */
    public FulongTeamsJson getTeams(){
        return mTeams;
    }
}
