/*
 * A settings row whose widget area shows a value text and an image. setValue stores a string and,
 * only when it changes, notifies dependents and the list. The list then rebinds the row,
 * onBindViewHolder caches the two views, and refreshViews copies the value and icon into them.
 */
package com.galsario.remote.preference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetPreference extends Preference {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Cached from the latest bind and null before the first one, so refreshViews checks each.
     */
    private TextView valueView;
    private ImageView iconView;
    private String value;
    private Integer iconRes;

    public WidgetPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public WidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public WidgetPreference(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_widget);
    }

    public void setValue(String value) {
        boolean valueModified = false;

        // Both branches count null as a value: null to "a" and "a" to null are changes, while null
        // to null or "a" to "a" are not.
        if ((this.value == null) && (value != null)) {
            this.value = value;
            valueModified = true;
        } else if (this.value != null && !this.value.equals(value)) {
            this.value = value;
            valueModified = true;
        }

        // notifyDependencyChange and notifyChanged run only on an actual change.
        if (valueModified) {
            notifyDependencyChange(shouldDisableDependents());
            // setValue never touches the views itself; the rebind requested here reaches
            // onBindViewHolder and so refreshViews.
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        valueView = (TextView) holder.findViewById(R.id.rib_value);
        iconView = (ImageView) holder.findViewById(R.id.rib_image);

        refreshViews();
    }

    private void refreshViews() {
        if (valueView != null) {
            // A null value clears the text.
            valueView.setText(value);
        }

        if (iconView != null) {
            // Without an icon resource the image view keeps the image it already had.
            if (iconRes != null) {
                iconView.setImageResource(iconRes);
            }
        }
    }
}
