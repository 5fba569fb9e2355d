/*
 * Shows a dialog listing three basic help topics and reports a tapped topic to the listener set
 * with setListener. onCreateView inflates the layout, fills the list from string resources, and
 * attaches an adapter with white 1-pixel dividers. A click turns the row position into a menu id
 * and passes it on with screen ordinal 0. With no listener set, clicks are only logged.
 */
package com.galsario.remote.xpad.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galsario.remote.enterprise.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicsHelpFragment extends androidx.fragment.app.DialogFragment {

	private final Logger log = LoggerFactory.getLogger("ST-XPad");
	
	/**
	 * Built on the first onCreateView and then kept, so a recreated view reuses the same three
	 * strings instead of adding them again.
	 */
	private List<String> items;
	private OnHelpItemListener listener;
	
	public interface OnHelpItemListener {
		public void onHelpItemSelected(int id, int screenOrdinal);
	}
	
	public void setListener(OnHelpItemListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.trace("");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = getLayoutInflater().inflate(R.layout.xpad_help_basics_dialog, null);
		
		ListView listView = (ListView)v.findViewById(R.id.listView);
		if (null == items) {
			items = new ArrayList<String>();
			items.add(requireContext().getString(R.string.xpad_help_menu_item_basics_1));
			items.add(requireContext().getString(R.string.xpad_help_menu_item_basics_2));
			items.add(requireContext().getString(R.string.xpad_help_menu_item_basics_3));
		}
		
		// Each row inflates xpad_help_menu_list_item, and the adapter writes the string into its
		// R.id.text view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), 
				R.layout.xpad_help_menu_list_item, R.id.text, items);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(1);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				log.trace("position:{}", position);
				
				// Positions 0, 1 and 2 map to ids 1, 2 and 3, so tapping the second row sends
				// onHelpItemSelected(2, 0). Any other position would leave the id at 0.
				int menuId = 0;
				switch (position) {
				case 0:
					menuId = 1;
					break;
				case 1:
					menuId = 2;
					break;
				case 2:
					menuId = 3;
					break;
				}
				
				if (BasicsHelpFragment.this.listener!=null) {
					BasicsHelpFragment.this.listener.onHelpItemSelected(menuId, 0);
				}
			}
		});
		
		return v;
	}

	@Override
	public void onDestroyView() {
		log.trace("");
		super.onDestroyView();
	}

	@Override
	public void setArguments(Bundle savedInstanceState) {
		super.setArguments(savedInstanceState);
	}
	
}
