/*
 * Shows a full-screen login dialog fragment that collects an account name, password and optional
 * domain for a remote server, then hands them to a StatusListener. The caller builds an
 * OscLoginArgs, turns it into the fragment with createFragment, and sets the listener.
 * onCreateView inflates the layout, and onActivityCreated runs setupViews, which wires the input
 * handlers and then calls populateFields to read the args and fill and style the form. Whether the
 * domain row is open is remembered across dialogs in a shared-preferences flag, and the domain
 * field's right-hand icon opens a popup list of the server's domains. Login and cancel each report
 * to the listener and then remove the dialog.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsario.remote.StatusListener;
import com.galsario.remote.adapter.DomainAdapter;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.databinding.OscDomainBinding;
import com.galsario.remote.databinding.PasswordOscDialogBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.AppPreferences;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OscLoginDialog extends androidx.fragment.app.DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private PasswordOscDialogBinding binding;
    private DomainShownStore domainStore;
    /**
     * Built on the first tap of the domain icon and reused afterwards, so its list shows
     * serverAddresses as they were at that first tap.
     */
    private PopupWindow dropdownPopup;
    /**
     * Domains offered by the dropdown; set from the server in populateFields and null when no
     * server was passed.
     */
    private List<String> serverAddresses;

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private StatusListener listener;
    /**
     * Stays null until populateFields assigns it from getArgs, so any code reading it must run
     * after that call.
     */
    private OscLoginArgs args;

    /**
     * Reads back the OscLoginArgs that createFragment stored under the "DATA" key; returns null
     * when the fragment has no arguments bundle.
     */
    private OscLoginArgs getArgs() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            return (OscLoginArgs) bundle.getSerializable("DATA");
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 使用 ViewBinding 加載佈局
        binding = PasswordOscDialogBinding.inflate(getLayoutInflater(), null, false);
        // requestFeature must run before the window content is set, or Android throws: the dialog
        // gets this view as its content right after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return binding.getRoot(); // 回傳對應的視圖
    }

    /**
     * Runs setupViews once the activity exists, by which point getDialog() returns the dialog that
     * the listeners and window settings below depend on.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupViews();
    }

    /**
     * Order matters here: domainStore must exist before populateFields reads it, and the cancel
     * settings at the end read args, which only populateFields assigns.
     */
    public void setupViews() {
        logger.trace("");

        domainStore = new PrefDomainShownStore(requireContext());

        // 初始化 UI 元素
        binding.warningMsg.setVisibility(View.GONE);
        binding.domainView.setVisibility(View.GONE);
        binding.saveSwitch.setChecked(false);

        // Flips the switch from its current state on each click.
        binding.saveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = !binding.saveSwitch.isChecked();
                binding.saveSwitch.setChecked(check);
            }
        });

        // Toggles the domain switch, shows or hides the domain row to match, and stores the choice
        // so a later dialog for a server with no saved domain opens the row the same way.
        binding.domainSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = !binding.domainSwitch.isChecked();
                binding.domainSwitch.setChecked(check);
                binding.domainView.setVisibility(check ? View.VISIBLE: View.GONE);
                domainStore.setDomainShown(check);
            }
        });

        // Shared by the account and domain fields; every edit re-runs updateSubmitState so the
        // login button tracks whether the trimmed account is empty. Password edits are not watched
        // because they never change that state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };

        binding.userText.addTextChangedListener(textWatcher);
        binding.domainText.addTextChangedListener(textWatcher);

        // On Enter key-up in the password field: with the domain row shown, focus moves to the
        // domain field; otherwise a non-empty account triggers login and an empty one sends focus
        // back to the account field. Returning true consumes the key event.
        binding.passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (binding.domainView.isShown()) {
                        binding.domainText.requestFocus();
                        return true;
                    } else {
                        if (!TextUtils.isEmpty(getUsername())) {
                            binding.loginButton.performClick();
                            return false;
                        } else {
                            binding.userText.requestFocus();
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        });

        // On Enter key-up in the domain field, submits when the account is non-empty and otherwise
        // sends focus to the account field.
        binding.domainText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!TextUtils.isEmpty(getUsername())) {
                        binding.loginButton.performClick();
                        return false;
                    } else {
                        binding.userText.requestFocus();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        // Treats a touch released over the right compound drawable (index 2 of
        // getCompoundDrawables) as a tap on the dropdown icon. For a 600px-wide field with 20px
        // right padding and a 48px icon, any release with x above 532 opens or closes the popup.
        binding.domainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > v.getMeasuredWidth() - v.getPaddingRight() - binding.domainText.getCompoundDrawables()[2].getIntrinsicWidth()) {
                    showDropdown(serverAddresses);
                    return true;
                }
                return false;
            }
        });

        binding.passwordText.setTypeface(Typeface.SANS_SERIF);
        binding.passwordText.setHintTextColor(Color.GRAY);

        // Captured once here for the show listener and window settings below; the click handlers
        // call getDialog() again at click time.
        final Dialog dialog = getDialog();

        // Hides the keyboard, then reports the account, raw password and domain. The domain is
        // sent as an empty string when the domain switch is off, whatever the field holds. save is
        // null when the save switch is hidden, so the listener can tell "not offered" from an
        // unchecked switch. Committing the removal with state loss allowed lets a click after the
        // activity saved its state still close the dialog; any failure is only logged.
        binding.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imgr = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), 0);

                final String user = getUsername();
                final String pass = getPassword();
                final String domain = binding.domainSwitch.isChecked() ? binding.domainText.getText().toString().trim() : "";
                if (listener != null && args != null) {
                    Boolean save = binding.saveSwitch.getVisibility() == View.VISIBLE ? Boolean.valueOf(binding.saveSwitch.isChecked()) : null;
                    listener.onSessionEvent(user, pass, domain, args.builderId, save);
                }
                try {
                    requireActivity().getSupportFragmentManager().beginTransaction().remove(OscLoginDialog.this).commitAllowingStateLoss();
                } catch (Exception e) {
                    logger.error("dismiss dialog exception:\n", e);
                }
            }
        });

        // Cancel notifies the listener through onTick with the builder id before dismissing.
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTick(args.builderId);
                }
                OscLoginDialog.this.dismiss();
            }
        });

        // Evaluates the login button once the dialog is shown, so an account prefilled by
        // populateFields enables it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                updateSubmitState();
            }
        });

        populateFields(dialog);

        // Both the fragment's and the dialog's cancel flags are set from the args.
        setCancelable(args.cancelable);
        dialog.setCancelable(args.cancelable);
        dialog.setCanceledOnTouchOutside(args.canceledOnTouchOutside);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the dialog window fills its parent in both
        // directions.
        dialog.getWindow().setLayout(-1, -1);
    }

    /**
     * Builds the popup only on the first call and picks then between the empty-state view and a
     * list of the options, so later changes to options are not picked up.
     */
    private void showDropdown(List<String> options) {
        if (dropdownPopup == null) {
            OscDomainBinding domainBinding = OscDomainBinding.inflate(LayoutInflater.from(requireContext()),null,false);
            // Created non-focusable, so the domain field keeps input focus while the list is open.
            dropdownPopup = new PopupWindow(domainBinding.getRootView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            dropdownPopup.setOutsideTouchable(true);

            if (options == null || options.size() == 0) {
                domainBinding.noContent.setVisibility(View.VISIBLE);
                domainBinding.recyclerView.setVisibility(View.GONE);
            } else {
                domainBinding.noContent.setVisibility(View.GONE);
                domainBinding.recyclerView.setVisibility(View.VISIBLE);

                domainBinding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                // Picking a domain writes it into the field, which also fires the text watcher,
                // and closes the popup.
                DomainAdapter adapter = new DomainAdapter(options, requireContext(), new DomainAdapter.OnDomainClickListener() {
                    @Override
                    public void onDomainSelected(String domain) {
                        binding.domainText.setText(domain);
                        dropdownPopup.dismiss();
                    }
                });
                domainBinding.recyclerView.setAdapter(adapter);
            }
        }

        // Each call toggles the popup: a shown popup is dismissed, a hidden one is anchored below
        // the domain field.
        if (dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        } else {
            // Width is set on every show so the popup matches the field's current width.
            dropdownPopup.setWidth(binding.domainText.getWidth());
            dropdownPopup.showAsDropDown(binding.domainText);
        }
    }

    /**
     * Fills the form from args, styles it by server type, then applies the error-type adjustments.
     * With no args the server is null and the error type is -1, so the form is cleared and no
     * warning is shown.
     */
    private void populateFields(Dialog dialog) {
        logger.trace("");

        args = getArgs();

        final ServerBean server = args != null ? args.server : null;
        final int type = args != null ? args.errorType : -1;

        if (server != null) {
            serverAddresses = server.getOsDomains();
            // When the server has no saved domain but lists some, the first listed one is
            // preselected; domains [a, b] with an empty saved domain give a.
            String savedDomain = server.getMacOsDomain();
            if (serverAddresses != null && serverAddresses.size() > 0 && TextUtils.isEmpty(savedDomain)) {
                savedDomain = serverAddresses.get(0);
            }
            binding.userText.setText(server.getMacOsAcct());
            binding.passwordText.setText(server.getMacOsPwd());
            binding.nameText.setText(server.getMacName());
            // The domain row opens when there is a domain to show or the row was last left open; a
            // stored true flag keeps it open even with no domain.
            boolean shown = !TextUtils.isEmpty(savedDomain) || domainStore.isDomainShown();
            binding.domainSwitch.setChecked(shown);
            binding.domainView.setVisibility(shown ? View.VISIBLE : View.GONE);
            binding.domainText.setText(savedDomain);

            // 根據伺服器類型設定不同的 UI 樣式
            switch (server.macServerType) {
                // Types 0, 1 and 6 share the iOS colours and icon, 3 uses the same colours with
                // the Apple icon, and 2, 4 and 5 get their own. Any other type keeps the layout's
                // default styling.
                case 0:
                case 1:
                case 6:
                    dialog.getWindow().setBackgroundDrawableResource(R.color.osc_ios_bac);
                    binding.icon.setBackgroundResource(R.drawable.ic_device_ios);
                    binding.descText.setText(R.string.input_osc_title);
                    binding.loginButton.setBackgroundResource(R.drawable.mac_osc_login_bg);
                    break;
                case 2:
                    dialog.getWindow().setBackgroundDrawableResource(R.color.osc_android_bac);
                    binding.icon.setBackgroundResource(R.drawable.ic_device_android);
                    binding.descText.setText(R.string.input_osc_title);
                    binding.loginButton.setBackgroundResource(R.drawable.android_osc_login_bg);
                    break;
                case 3:
                    dialog.getWindow().setBackgroundDrawableResource(R.color.osc_ios_bac);
                    binding.icon.setBackgroundResource(R.drawable.ic_device_apple);
                    binding.descText.setText(R.string.input_osc_title);
                    binding.loginButton.setBackgroundResource(R.drawable.mac_osc_login_bg);
                    break;
                case 4:
                    dialog.getWindow().setBackgroundDrawableResource(R.color.osc_linux_bac);
                    binding.icon.setBackgroundResource(R.drawable.ic_device_linux);
                    binding.descText.setText(R.string.input_osc_title);
                    binding.loginButton.setBackgroundResource(R.drawable.linux_osc_login_bg);
                    break;
                case 5:
                    dialog.getWindow().setBackgroundDrawableResource(R.color.osc_windows_bac);
                    binding.icon.setBackgroundResource(R.drawable.ic_device_windows);
                    binding.descText.setText(R.string.input_osc_title);
                    binding.loginButton.setBackgroundResource(R.drawable.win_osc_login_bg);
                    break;
            }

        } else {
            // Without a server the form is reset and the domain row closed, whatever the stored
            // flag says.
            binding.userText.requestFocus();
            binding.userText.setText("");
            binding.passwordText.setText("");
            binding.saveSwitch.setChecked(false);
            binding.domainText.setText("");
            binding.domainView.setVisibility(View.GONE);
            binding.domainSwitch.setChecked(false);
        }

        // 錯誤處理
        switch (type) {
            // Types 1 and 2 clear and focus the password. Types 2 to 6 retitle the dialog for
            // administrator sign-in, 2 to 5 hide the save switch, and 4 and 5 focus the account
            // instead. Any other value, including 0 from args built without withErrorType, hides
            // the warning.
            case 1:
                binding.warningMsg.setVisibility(View.VISIBLE);
                binding.warningMsg.setText(R.string.input_osc_error);
                binding.passwordText.setText("");
                binding.passwordText.requestFocus();
                break;
            case 2:
                binding.descText.setText(R.string.input_osc_as_admin_title);
                binding.warningMsg.setVisibility(View.VISIBLE);
                binding.warningMsg.setText(R.string.input_osc_error);
                binding.passwordText.setText("");
                binding.passwordText.requestFocus();
                binding.saveSwitch.setVisibility(View.GONE);
                break;
            case 3:
                binding.descText.setText(R.string.input_osc_as_admin_title);
                binding.warningMsg.setVisibility(View.GONE);
                binding.saveSwitch.setVisibility(View.GONE);
                break;
            case 4:
                binding.descText.setText(R.string.input_osc_as_admin_title);
                binding.warningMsg.setVisibility(View.VISIBLE);
                binding.warningMsg.setText(R.string.input_osc_error_elevate_admin);
                binding.userText.requestFocus();
                binding.saveSwitch.setVisibility(View.GONE);
                break;
            case 5:
                binding.descText.setText(R.string.input_osc_as_admin_title);
                binding.warningMsg.setVisibility(View.VISIBLE);
                binding.warningMsg.setText(R.string.input_osc_error_elevate_displayname);
                binding.userText.requestFocus();
                binding.saveSwitch.setVisibility(View.GONE);
                break;
            case 6:
                binding.descText.setText(R.string.input_osc_as_admin_title);
                binding.warningMsg.setVisibility(View.VISIBLE);
                binding.warningMsg.setText(R.string.input_osc_error_null_password);
                binding.passwordText.requestFocus();
                break;
            default:
                binding.warningMsg.setVisibility(View.GONE);
                break;
        }

        // A hideDomain flag hides and unchecks the save switch, so the login handler then reports
        // save as null.
        if (args != null && args.hideDomain) {
            binding.saveSwitch.setVisibility(View.GONE);
            binding.saveSwitch.setChecked(false);
        }
    }

    /**
     * The login button is enabled exactly when the trimmed account is non-empty, so an account of
     * only spaces leaves it disabled. Any exception while setting it is swallowed.
     */
    private void updateSubmitState() {

        String user = getUsername();
        getPassword();
        try {
            boolean enabled = !TextUtils.isEmpty(user);
            binding.loginButton.setEnabled(enabled);
        } catch (Exception ignore) {
        }
    }

    /**
     * Trimmed, so surrounding spaces never count toward enabling login and are not sent.
     */
    private String getUsername() {
        return binding.userText.getText().toString().trim();
    }

    /**
     * Not trimmed: spaces in a password are sent as typed.
     */
    private String getPassword() {
        return binding.passwordText.getText().toString();
    }

    /**
     * Serializable settings carried to the fragment in its arguments bundle. Each with-method
     * returns this so calls chain, and createFragment stores the object under the "DATA" key that
     * getArgs reads. Unset fields keep Java defaults: not cancelable, builder id 0, error type 0,
     * no server.
     */
    public static class OscLoginArgs implements Serializable {
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private long builderId;
        private int errorType;
        private ServerBean server;
        private boolean hideDomain;

        public OscLoginArgs withCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public OscLoginArgs withCanceledOnTouchOutside(boolean value) {
            canceledOnTouchOutside = value;
            return this;
        }

        public OscLoginArgs withServer(ServerBean server) {
            this.server = server;
            return this;
        }

        public OscLoginArgs withBuilderId(long value) {
            builderId = value;
            return this;
        }

        public OscLoginArgs withErrorType(int value) {
            errorType = value;
            return this;
        }

        public OscLoginArgs withHideDomain(boolean hide) {
            this.hideDomain = hide;
            return this;
        }

        public OscLoginDialog createFragment() {
            final OscLoginDialog fragment = new OscLoginDialog();
            final Bundle arg = new Bundle();
            arg.putSerializable("DATA", this);
            fragment.setArguments(arg);
            return fragment;
        }
    }

    /**
     * Persists whether the domain row was last left open.
     */
    private interface DomainShownStore {
        void setDomainShown(boolean shown);

        boolean isDomainShown();
    }


    /**
     * Backs the flag with one boolean preference that reads false until first written; writes use
     * apply, so they are saved asynchronously.
     */
    private class PrefDomainShownStore implements DomainShownStore {
        private final AppPreferences preferences;

        public PrefDomainShownStore(Context context) {
            preferences = new AppPreferences(context);
        }

        @Override
        public boolean isDomainShown() {
            return preferences.getPrefs().getBoolean("SP_KEY_SHOWN_DOMAIN", false);
        }

        @Override
        public void setDomainShown(boolean shown) {
            preferences.getPrefs().edit().putBoolean("SP_KEY_SHOWN_DOMAIN", shown).apply();
        }
    }
}
