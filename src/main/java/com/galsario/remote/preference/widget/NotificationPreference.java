/*
 * A settings row with its own layout that shows a text line with an optional text color and an
 * optional icon. Every constructor sets the same layout resource, so rows made from code and from
 * XML look alike. onBindViewHolder copies the three fields into the views on each bind.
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

public class NotificationPreference extends Preference {
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private String text;
    /**
     * Null keeps the color from the layout; this field and iconRes are applied only when non-null.
     */
    private Integer textColor;
    private Integer iconRes;

    public NotificationPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_notification);
    }

    public NotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_notification);
    }

    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_notification);
    }

    public NotificationPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_notification);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Views are looked up on every bind because the holder may be reused; a layout without
        // these views is skipped quietly.
        TextView tview = (TextView) holder.findViewById(R.id.text);
        if (tview != null) {
            tview.setText(text);
            if (textColor != null) {
                tview.setTextColor(textColor);
            }
        }

        ImageView iview = (ImageView) holder.findViewById(R.id.icon);
        if (iview != null) {
            // With no icon resource the image is left as it is, which may be an image from an
            // earlier bind of the same holder.
            if (iconRes != null) {
                iview.setImageResource(iconRes);
            }
        }
    }
}
