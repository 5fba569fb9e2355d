/*
 * Binds the views of the password_osc_dialog layout to typed fields. inflate builds the layout and
 * passes its root to bind. bind looks up each of the thirteen child views by ID and either returns
 * a binding that holds them all or throws, naming the first ID it could not find. The root itself
 * is cast to ScrollView and exposed through getRoot.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.enterprise.R;

public final class PasswordOscDialogBinding {
    public final Button cancelButton;
    public final TextView descText;
    public final CheckedTextView domainSwitch;
    public final EditText domainText;
    public final TextInputLayout domainView;
    public final ImageView icon;
    public final Button loginButton;
    public final TextView nameText;
    public final LinearLayout panelContent;
    public final EditText passwordText;
    public final CheckedTextView saveSwitch;
    /**
     * The root view, kept private and exposed only through getRoot.
     */
    private final ScrollView scrollView;
    public final EditText userText;
    public final TextView warningMsg;

    /**
     * Private, so instances come only from bind, which ensures no field is null.
     */
    private PasswordOscDialogBinding(ScrollView scrollView, Button button, TextView textView, CheckedTextView checkedTextView, EditText editText, TextInputLayout textInputLayout, ImageView imageView, Button button2, TextView textView2, LinearLayout linearLayout, EditText editText2, CheckedTextView checkedTextView2, EditText editText3, TextView textView3) {
        this.scrollView = scrollView;
        this.cancelButton = button;
        this.descText = textView;
        this.domainSwitch = checkedTextView;
        this.domainText = editText;
        this.domainView = textInputLayout;
        this.icon = imageView;
        this.loginButton = button2;
        this.nameText = textView2;
        this.panelContent = linearLayout;
        this.passwordText = editText2;
        this.saveSwitch = checkedTextView2;
        this.userText = editText3;
        this.warningMsg = textView3;
    }

    /**
     * Returns the root view that bind received.
     */
    public ScrollView getRoot() {
        return this.scrollView;
    }

    /**
     * Returns the binding for the inflated view whether or not it was attached.
     */
    public static PasswordOscDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToParent false, so the parent supplies layout params without the
        // view being added to it; the view is added below only when asked.
        View inflate = layoutInflater.inflate(R.layout.password_osc_dialog, viewGroup, false);
        if (attachToParent) {
            // When attachToParent is true, viewGroup must not be null, or this call throws.
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PasswordOscDialogBinding bind(View view) {
        // i always holds the ID being looked up, so when a lookup fails the exception below
        // reports that ID.
        int i = R.id.cancel;
        Button button = (Button) view.findViewById(R.id.cancel);
        // Each check nests the next, so lookup stops at the first missing view and the later IDs
        // are never searched.
        if (button != null) {
            i = R.id.desc;
            TextView textView = (TextView) view.findViewById(R.id.desc);
            if (textView != null) {
                i = R.id.domain_switch;
                CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.domain_switch);
                if (checkedTextView != null) {
                    i = R.id.domain_text;
                    EditText editText = (EditText) view.findViewById(R.id.domain_text);
                    if (editText != null) {
                        i = R.id.domain_view;
                        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.domain_view);
                        if (textInputLayout != null) {
                            i = R.id.icon;
                            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                            if (imageView != null) {
                                i = R.id.login;
                                Button button2 = (Button) view.findViewById(R.id.login);
                                if (button2 != null) {
                                    i = R.id.name;
                                    TextView textView2 = (TextView) view.findViewById(R.id.name);
                                    if (textView2 != null) {
                                        i = R.id.pannel_content;
                                        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pannel_content);
                                        if (linearLayout != null) {
                                            i = R.id.password_text;
                                            EditText editText2 = (EditText) view.findViewById(R.id.password_text);
                                            if (editText2 != null) {
                                                i = R.id.save_switch;
                                                CheckedTextView checkedTextView2 = (CheckedTextView) view.findViewById(R.id.save_switch);
                                                if (checkedTextView2 != null) {
                                                    i = R.id.user_text;
                                                    EditText editText3 = (EditText) view.findViewById(R.id.user_text);
                                                    if (editText3 != null) {
                                                        i = R.id.warning_msg;
                                                        TextView textView3 = (TextView) view.findViewById(R.id.warning_msg);
                                                        if (textView3 != null) {
                                                            // The root is cast without a check, so a layout
                                                            // whose root is not a ScrollView throws
                                                            // ClassCastException here.
                                                            return new PasswordOscDialogBinding((ScrollView) view, button, textView, checkedTextView, editText, textInputLayout, imageView, button2, textView2, linearLayout, editText2, checkedTextView2, editText3, textView3);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; for example, if R.id.desc is absent, i
        // still holds that ID and the message ends with the resource name that getResourceName
        // returns for it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
