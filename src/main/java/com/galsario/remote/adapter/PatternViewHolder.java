/*
 * Holds the icon, title, summary and gateway views of a navigation item row, looked up once at
 * construction; NavigationAdapter shows or hides the summary and gateway per row depending on its
 * entry type.
 */
package com.galsario.remote.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.enterprise.R;

public class PatternViewHolder extends RecyclerView.ViewHolder {
    public TextView    patternName;
    public CheckBox    checkBox;
    public RadioButton radioButton;
    public View        divider;

    public PatternViewHolder(View itemView) {
        super(itemView);
        this.bindViews();
    }

    /**
     * Public, so it can be called again, which only repeats the same lookups.
     */
    public void bindViews() {
        patternName = itemView.findViewById(R.id.view_pattern_name);
        checkBox = itemView.findViewById(R.id.view_pattern_checkbox);
        radioButton = itemView.findViewById(R.id.view_pattern_radio_button);
        divider = itemView.findViewById(R.id.view_pattern_divider);
    }

    /**
     * Enables or disables the name, checkbox and radio button together; the divider is left
     * unchanged.
     */
    public void setEnabledState(boolean enabledState) {
        patternName.setEnabled(enabledState);
        checkBox.setEnabled(enabledState);
        radioButton.setEnabled(enabledState);
    }
}
