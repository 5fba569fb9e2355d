package com.galsario.remote.preference;

import com.galsario.fulong.json.FulongTeamJson;

import java.io.Serializable;

/**
 * One row of the account info team list: the section title, the user's alias in that team and
 * the team name. Kept serializable so the list survives in the saved instance state.
 */
public class TeamItem implements Serializable {
	public final String title;
	public final String alias;
	public final String name;

	public TeamItem(String title, String alias, FulongTeamJson team) {
		this.title = title;
		this.alias = alias;
		this.name = team != null ? team.getName() : null;
	}
}
