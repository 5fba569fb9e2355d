/*
 * Builds a read-only dialog listing the button shortcuts of every built-in profile. onCreate
 * creates a DrawableResolver. onCreateView then walks ProfileManager.getBuiltins() and keeps only
 * widgets whose device type is BUTTON. Each kept widget becomes a KeyLabel pairing its name with
 * the drawable id resolved from its foreground-up code. Each profile becomes a ShortcutSection,
 * which addSection inflates as a titled table with two shortcuts per row and appends to the list
 * layout.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.DrawableResolver;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.keymap2.KeyLabel;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultShortcutsFragment extends androidx.fragment.app.DialogFragment {

	private final Logger log = LoggerFactory.getLogger("ST-XPad");

	/**
	 * Created in onCreate, which runs before onCreateView, so it is ready when widget codes are
	 * resolved.
	 */
	private DrawableResolver profileManager;
	
	/**
	 * Holds a profile title and its shortcuts in widget-list order; it only carries data from
	 * onCreateView into addSection.
	 */
	class ShortcutSection {
		public String title;
		public KeyLabel[] shortcuts;
		
		public ShortcutSection(String title, KeyLabel[] shortcuts) {
			this.title = title;
			this.shortcuts = shortcuts;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		profileManager = new DrawableResolver(requireContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xpad_default_shortcuts_dialog, null);
		LinearLayout shortcutList = (LinearLayout)v.findViewById(R.id.xpad_default_profile_shortcuts_list);
		
		for (ProfileManager.Profile p : ProfileManager.getBuiltins()) {
			List<KeyLabel> shortcutKeys = new ArrayList<KeyLabel>();
			for (WidgetInfo wi : p.getInfo().getWidgetList()) {
				// Widgets of any other device type are skipped, so a profile without buttons still
				// gets a section with its title and an empty table.
				if (DeviceInfo.DeviceType.BUTTON != wi.getDeviceType()) {
					continue;
				}
				
				String code = wi.getForegroundUp();
				KeyLabel kl = new KeyLabel(profileManager.getDrawableId(code), wi.getName());
				shortcutKeys.add(kl);
			}
			
			ShortcutSection section = new ShortcutSection(p.getInfo().getTitle(),
					shortcutKeys.toArray(new KeyLabel[shortcutKeys.size()]));
			addSection(inflater, section, shortcutList);	
		}
		
		return v;
	}
	
	private void addSection(LayoutInflater inflater, ShortcutSection section, ViewGroup parent) {
		View shortcutSection = inflater.inflate(R.layout.xpad_default_shortcuts_view_layout, null);
		
		TextView profileTitle = (TextView)shortcutSection.findViewById(R.id.profile_title);
		profileTitle.setText(section.title);
		
		TableLayout shortcutTable = (TableLayout)shortcutSection.findViewById(R.id.profile_shortcuts_table);
		
		int totalItems = section.shortcuts.length;
		// i advances twice per pass, pairing indices (0,1), (2,3) and so on. With 5 shortcuts this
		// makes three rows, the last holding only index 4. With none, the loop body never runs.
		for (int i = 0; i < totalItems; ) {
			int leftIndex = i++;
			int rightIndex = i++;
			
			TableRow row = new TableRow(this.requireContext());
			LayoutInflater infl = getLayoutInflater();

			LinearLayout shortcut = (LinearLayout) infl.inflate(R.layout.xpad_default_shortcuts_row_layout, null);
			ImageView leftIcon = (ImageView)shortcut.findViewById(R.id.shortcut_left_icon);
			TextView leftText = (TextView)shortcut.findViewById(R.id.shortcut_left_text);
			leftIcon.setImageResource(section.shortcuts[leftIndex].code);
			leftText.setText(section.shortcuts[leftIndex].label);
			
			if (rightIndex < totalItems) {
				ImageView rightIcon = (ImageView)shortcut.findViewById(R.id.shortcut_right_icon);
				TextView rightText = (TextView)shortcut.findViewById(R.id.shortcut_right_text);
				rightIcon.setImageResource(section.shortcuts[rightIndex].code);
				rightText.setText(section.shortcuts[rightIndex].label);
			} else {
		        shortcut.findViewById(R.id.shortcut_right_icon).setVisibility(View.GONE);
		        shortcut.findViewById(R.id.shortcut_right_text).setVisibility(View.GONE);
			}
			
			row.addView(shortcut);
			shortcutTable.addView(row);
		}
		
		parent.addView(shortcutSection);
	}

}
