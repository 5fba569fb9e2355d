/*
 * Shows a tabbed key picker in a dialog. Four tabs each hold a grid of KeyBinding icons: letters,
 * digits, function keys and, under the others tab, arrow keys. Tapping any icon reports that
 * binding to the KeySelectListener with the target index set beforehand, then closes the dialog.
 * onCreate inflates the frame layout and builds the tabs, and each grid's adapter stores the
 * KeyBinding on its image view as a tag, which onItemClick reads back instead of indexing into a
 * list. setTargetIndex must be given a non-zero index before a tap, or no selection is reported.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.keymap2.KeyBinding;

public class AddKeyDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-XPad");

    /**
     * Receives the picked binding along with the caller's target index; it is called at most once
     * per tap, and never while the target index is 0.
     */
    public interface KeySelectListener {
        void onKeySelected(int targetIndex, KeyBinding key);
    }

    private View contentView;
    private TabHost tabHost;
    /**
     * Zero means no target; onItemClick skips the callback while it stays 0.
     */
    private int targetIndex = 0;
    protected KeySelectListener listener;

    public AddKeyDialog(Context context, KeySelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setTargetIndex(int index) {
        this.targetIndex = index;
    }

    /**
     * Renders each KeyBinding as a bare ImageView built in code, so the resource id passed to the
     * constructor is not used to inflate anything here.
     */
    private class KeyAdapter extends ArrayAdapter<KeyBinding> {
        public KeyAdapter(Context context, int resId, List<KeyBinding> keyBindings) {
            super(context, resId, keyBindings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A fresh view gets the released-button background, except the joystick nub icon,
            // whose background is cleared to 0 so the icon is drawn alone; a recycled view only
            // has its icon and tag replaced.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(R.drawable.std_gp_bg_released);
                imageView.setImageResource(getItem(position).icon);
                // The tag carries the binding to onItemClick, which casts it back to KeyBinding.
                imageView.setTag(getItem(position));
                if (getItem(position).icon == R.drawable.csg_joystick_nub) {
                    imageView.setBackgroundResource(0);
                }
            } else {
              imageView = (ImageView) convertView;
              imageView.setImageResource(getItem(position).icon);
              imageView.setTag(getItem(position));
            }

            return imageView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpad_wizard_joystick_frame);
        // The looked-up view is the TabHost itself; setupTabs finds it again by the same id, which
        // View.findViewById matches on the view itself.
        contentView = findViewById(R.id.editor_key_button_tabhost);
        setCanceledOnTouchOutside(true);
        setupTabs();
    }

    private void setupTabs() {
        tabHost = (TabHost) contentView.findViewById(R.id.editor_key_button_tabhost);
        // setup() must run before addTab because the TabHost is not hosted by a TabActivity; each
        // tab's content is a GridView already in the layout, found by the id given to setContent.
        tabHost.setup();

        tabHost.addTab(tabHost.newTabSpec("Alphabet")
                .setIndicator(
                        getContext().getString(R.string.xpad_editor_add_dlg_tab_a_z))
                .setContent(R.id.editor_button_add_tab_a_z));
        GridView alphaGridView = (GridView) contentView.findViewById(R.id.editor_button_add_tab_a_z);
        alphaGridView.setAdapter(new KeyAdapter(getContext(), 0, Arrays.asList(KeyBinding.LETTER_KEYS)));
        alphaGridView.setOnItemClickListener(this);


        tabHost.addTab(tabHost.newTabSpec("Number")
                .setIndicator(
                        getContext().getString(R.string.xpad_editor_add_dlg_tab_0_9))
                .setContent(R.id.editor_button_add_tab_0_9));
        GridView digitGridView = (GridView) contentView.findViewById(R.id.editor_button_add_tab_0_9);
        digitGridView.setAdapter(new KeyAdapter(getContext(), 0, Arrays.asList(KeyBinding.DIGIT_KEYS)));
        digitGridView.setOnItemClickListener(this);


        tabHost.addTab(tabHost.newTabSpec("Function")
                .setIndicator(
                        getContext().getString(R.string.xpad_editor_add_dlg_tab_f1_f12))
                .setContent(R.id.editor_button_add_tab_f1_f12));
        GridView functionGridView = (GridView) contentView.findViewById(R.id.editor_button_add_tab_f1_f12);
        functionGridView.setAdapter(new KeyAdapter(getContext(), 0, Arrays.asList(KeyBinding.FUNCTION_KEYS)));
        functionGridView.setOnItemClickListener(this);

		tabHost.addTab(tabHost
				.newTabSpec("Others")
				.setIndicator(
						getContext().getString(
                                R.string.xpad_editor_add_dlg_tab_others))
				.setContent(R.id.editor_button_add_tab_others));
		GridView othersGridView = (GridView) contentView.findViewById(R.id.editor_button_add_tab_others);
		// The tab labelled others lists the arrow keys.
		othersGridView.setAdapter(new KeyAdapter(getContext(), 0, Arrays.asList(KeyBinding.ARROW_KEYS)));
		othersGridView.setOnItemClickListener(this);

		// Looked up from the dialog rather than the TabHost, so the button can sit outside the
		// tabs.
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
        // The binding comes from the tapped view's tag, so the position and id arguments are
        // ignored.
        KeyBinding binding = (KeyBinding) v.getTag();
        if (null != listener && 0 != targetIndex) {
            listener.onKeySelected(targetIndex, binding);
        }
        // Dismisses on every tap, whether or not the listener was notified.
        dismiss();
    }
}
