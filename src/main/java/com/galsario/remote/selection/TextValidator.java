package com.galsario.remote.selection;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Watches an EditText: each text change is checked with isValid, and onValidChanged is called
 * when the outcome differs from the last one. Focus changes are passed to onFocusChanged after any
 * focus listener the view already had.
 */
public abstract class TextValidator<T> implements TextWatcher {
    private Boolean lastState;

    public TextValidator(EditText editText) {
        editText.addTextChangedListener(this);
        final View.OnFocusChangeListener previous = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (previous != null) {
                previous.onFocusChange(view, hasFocus);
            }
            onFocusChanged(hasFocus);
        });
    }

    protected abstract boolean isValid(T input);

    protected void onValidChanged(boolean isPass) {
    }

    protected void onFocusChanged(boolean isOnFocused) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterTextChanged(Editable s) {
        boolean state = isValid((T) s.toString());
        if (lastState == null || lastState != state) {
            lastState = state;
            onValidChanged(state);
        }
    }
}
