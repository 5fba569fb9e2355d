package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.galsario.remote.bean.TaggedValue;
import com.galsario.remote.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of checkable rows, one per TaggedValue: text is the preference key, kind the
 * title string, payload the checked state (Boolean) and code the icon drawable. Rows sharing a key
 * are exclusive, and the stored boolean is the checked state of the last row of that key.
 */
public class PreferenceListView extends LinearLayout {
    private int listItemRes;

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListItemRes(int listItemRes) {
        this.listItemRes = listItemRes;
    }

    public void setItems(final List<TaggedValue> items, final PreferenceListAdapter.PreferenceChangeListener listener) {
        removeAllViews();
        final List<CheckedTextView> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            final TaggedValue item = items.get(i);
            final int index = i;
            CheckedTextView row = (CheckedTextView) LayoutInflater.from(getContext()).inflate(listItemRes, this, false);
            row.setText(item.kind);
            row.setCompoundDrawablesWithIntrinsicBounds(item.code, 0, 0, 0);
            row.setChecked(Boolean.TRUE.equals(item.payload));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int last = index;
                    boolean grouped = false;
                    for (int j = 0; j < items.size(); j++) {
                        if (item.text != null && item.text.equals(items.get(j).text)) {
                            grouped |= j != index;
                            last = j;
                        }
                    }
                    if (grouped) {
                        for (int j = 0; j < items.size(); j++) {
                            if (item.text.equals(items.get(j).text)) rows.get(j).setChecked(j == index);
                        }
                    } else {
                        rows.get(index).toggle();
                    }
                    boolean value = rows.get(last).isChecked();
                    PrefsUtils.getPreferences(getContext()).edit().putBoolean(item.text, value).apply();
                    if (listener != null) listener.onPreferenceChanged(item.text, value);
                }
            });
            rows.add(row);
            addView(row);
        }
    }
}
