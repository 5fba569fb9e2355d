package com.galsario.remote.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;

import java.util.List;

/**
 * Fills one settings_account_info_table row per TeamItem.
 */
public class TeamAccountAdapter extends ArrayAdapter<TeamItem> {
	private final int resource;

	public TeamAccountAdapter(Context context, int resource, List<TeamItem> teams) {
		super(context, resource, teams);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		TeamItem item = getItem(position);
		((TextView) view.findViewById(R.id.title)).setText(item.title);
		((TextView) view.findViewById(R.id.alias_text)).setText(item.alias);
		((TextView) view.findViewById(R.id.name_text)).setText(item.name);
		return view;
	}
}
