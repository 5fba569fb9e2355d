package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List preference that also shows a text picked from its entry arrays in the rib_value view.
 */
public class WidgetListPreference extends ListPreference {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private TextView valueView;

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public WidgetListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    /**
     * The shown text is refreshed whatever the superclass returns. newValue must be a String or
     * the cast throws.
     */
    @Override
    public boolean callChangeListener(Object newValue) {
        boolean r = super.callChangeListener(newValue);

        updateValueText((String)newValue);

        return r;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // valueView is only assigned here, so updateValueText needs a prior bind to have a view to
        // write into.
        valueView = (TextView) holder.findViewById(R.id.rib_value);
        updateValueText(getValue());
    }

    // Shows the text paired with the matching entry, if any
    public void updateValueText(String value) {
        if (value == null) {
            return;
        }

        boolean valueValid;
        String valueMatch;
        // Runs once. The value is compared with the getEntryValues() items. On a hit, the getEntries()
        // item at the same index is shown, so getEntries() must be at least as long as
        // getEntryValues(). No match leaves the current
        // text.
        do {
            int index;
            final CharSequence[] entries = getEntries();
            final CharSequence[] entryValues = getEntryValues();

            valueValid = false;
            valueMatch = "";
            for (index = 0; index < entryValues.length; index++)
                if (value.equals(entryValues[index])) {
                    valueMatch = entries[index].toString();
                    valueValid = true;
                    break;
                }
        } while (false);

        // Before the first bind there is no view yet; the bind shows the value then.
        if (valueValid && valueView != null) {
            valueView.setText(valueMatch);
        }
    }
}
