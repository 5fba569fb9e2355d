/*
 * A feedback screen where four radio groups set satisfaction levels and a text box holds free
 * comments. Tapping send stores the levels in a StatsRecord for the tracker, then builds an email
 * body with account, app version, device, language, levels and comments, and passes it to
 * FeedbackMailer. Creating the view starts a support action mode. When that mode ends, the
 * callback hides the keyboard and removes the fragment, so finishing the mode closes the screen. A
 * separate underlined link opens a dialog that can launch a browser on a link held in a string
 * resource.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.galsario.remote.databinding.FeedbackLayoutBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.tracking.TrackingContext;
import com.galsario.remote.tracking.StatsRecord;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the user's satisfaction ratings and comments and turns them into an email content.
 */
public class FeedbackFragment extends Fragment {
    /**
     * Static so the static nested callback can log without holding a reference to the fragment.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Remote");
    private FeedbackLayoutBinding binding;
    /**
     * Set by the callback when the mode is created; stays null until then, which is why send
     * checks it before finishing.
     */
    private ActionMode actionMode;
    /**
     * The fragment holds the callback strongly while the callback holds the fragment only weakly.
     */
    private ActionModeCallback actionModeCallback;

    // satisfaction levels chosen by the user; the overall level defaults to good when the view is created.
    private String overallLevel = "";
    /**
     * Unlike the overall level, these stay empty until the user picks a button, so the email and
     * record carry an empty value for any group left untouched.
     */
    private String uiLevel = "";
    private String videoQualityLevel = "";
    private String remoteControlLevel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FeedbackLayoutBinding.inflate(inflater, container, false);
        initListeners();
        binding.useBeta.setPaintFlags(binding.useBeta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        actionModeCallback = new ActionModeCallback(this);
        // The host must be an AppCompatActivity; any other activity type makes this cast throw.
        AppCompatActivity activity = (AppCompatActivity) FeedbackFragment.this.requireActivity();
        // Starting the mode calls onCreateActionMode, which stores the mode in actionMode so send
        // can finish it later.
        activity.startSupportActionMode(actionModeCallback);
        overallLevel = SatisfactionLevel.GOOD_LEVEL.label;
        return binding.getRoot();
    }

    /**
     * Each radio group maps its three button ids to a level label; any other id, such as the -1
     * reported when a group is cleared, matches no case and leaves the stored level unchanged.
     */
    private void initListeners() {
        binding.olRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.ol_good:
                        overallLevel = SatisfactionLevel.GOOD_LEVEL.label;
                        break;
                    case R.id.ol_fair:
                        overallLevel = SatisfactionLevel.FAIR_LEVEL.label;
                        break;
                    case R.id.ol_not_good:
                        overallLevel = SatisfactionLevel.BAD_LEVEL.label;
                        break;
                }
            }
        });
        binding.uiRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.ui_good:
                        uiLevel = SatisfactionLevel.GOOD_LEVEL.label;
                        break;
                    case R.id.ui_fair:
                        uiLevel = SatisfactionLevel.FAIR_LEVEL.label;
                        break;
                    case R.id.ui_not_good:
                        uiLevel = SatisfactionLevel.BAD_LEVEL.label;
                        break;
                }
            }
        });
        binding.rcRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rc_good:
                        remoteControlLevel = SatisfactionLevel.GOOD_LEVEL.label;
                        break;
                    case R.id.rc_fair:
                        remoteControlLevel = SatisfactionLevel.FAIR_LEVEL.label;
                        break;
                    case R.id.rc_not_good:
                        remoteControlLevel = SatisfactionLevel.BAD_LEVEL.label;
                        break;
                }
            }
        });
        binding.vqRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.vq_good:
                        videoQualityLevel = SatisfactionLevel.GOOD_LEVEL.label;
                        break;
                    case R.id.vq_fair:
                        videoQualityLevel = SatisfactionLevel.FAIR_LEVEL.label;
                        break;
                    case R.id.vq_not_good:
                        videoQualityLevel = SatisfactionLevel.BAD_LEVEL.label;
                        break;
                }
            }
        });
        binding.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four levels go into the record's overlay, UI info, video quality and result
                // code fields in that order; for example good overall and fair UI with nothing
                // else chosen gives "8", "6", "", "".
                StatsRecord rec = new StatsRecord();
                rec.setOverlay(overallLevel);
                rec.setUiInfo(uiLevel);
                rec.setVideoQuality(videoQualityLevel);
                rec.setResultCode(remoteControlLevel);

                // A new tracker is built on every tap and given the shared tracking context.
                com.galsario.remote.tracking.Tracker tracker = new com.galsario.remote.tracking.Tracker();
                tracker.track(TrackingContext.getInstance(), rec);

                String subject = getString(R.string.feedback_subject);
                StringBuilder content = new StringBuilder();
                String spid = "";
                // Any failure reading the account, including a wrong application class, leaves
                // spid empty instead of stopping the send.
                try {
                    spid = ((RemoteApp)requireContext().getApplicationContext()).getPreferenceScope().account;
                } catch (Exception e) {
                    // nothing
                }
                // String.format would print a null account as the text "null", so null becomes an
                // empty string first.
                spid = (spid != null) ? spid : "";
                content.append(String.format(getString(R.string.contact_mail_default_body_spid), spid)).append("\n");
                // Placeholder text that stays in the email only when the package lookup fails.
                String clientVersioninfo = "*e.g. Galsario  v*.*.*.*";
                try {
                    clientVersioninfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    /* do nothing*/
                }
                content.append(String.format(getString(R.string.contact_mail_default_body_client_version), clientVersioninfo)).append("\n");
                // Gives text shaped like "maker model/release product (device - hardware)" from
                // the Build fields.
                String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE + " " + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";
                content.append(String.format(getString(R.string.contact_mail_default_body_client_device), deviceInfo)).append("\n");
                // Only the language code, such as "en", is sent, not the country.
                content.append(String.format(getString(R.string.contact_mail_default_body_language), Locale.getDefault().getLanguage())).append("\n");
                content.append("---------------------------------------------").append("\n");
                content.append(String.format(getString(R.string.overall_satisfaction_level), overallLevel)).append("\n");
                content.append(String.format(getString(R.string.ui_satisfaction_level), uiLevel)).append("\n");
                content.append(String.format(getString(R.string.video_quality_satisfaction_level), videoQualityLevel)).append("\n");
                content.append(String.format(getString(R.string.remote_control_satisfaction_level), remoteControlLevel)).append("\n");
                content.append(getString(R.string.contact_mail_default_body_detail)).append("\n");
                // The free text goes last with no trailing newline and is left out when empty.
                if (!TextUtils.isEmpty(binding.moreInput.getText().toString())) {
                    content.append(binding.moreInput.getText().toString());
                }
                FeedbackMailer.sendFeedbackEmail(requireActivity(), content.toString(), false, subject);
                // Finishing the mode runs onDestroyActionMode, which removes this fragment, so a
                // successful send also closes the screen.
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });
        binding.useBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(requireActivity(), R.style.alertDialogTheme)
                    .setTitle(getString(R.string.beta_title))
                    .setMessage(getString(R.string.beta_desc))
                    .setPositiveButton(getString(R.string.beta_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.opt_in_link)));
                            // NO_HISTORY keeps the browser activity off the back stack once the
                            // user leaves it, and NO_USER_ACTION stops this activity from getting
                            // a user-leave hint when the browser opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // With no app able to view the link, the error is only logged and the
                            // dialog closes as usual.
                            try {
                                FeedbackFragment.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                LOG.error("Make sure there is at least one Browser app which handles the intent you are calling, exception:\n", e);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.beta_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // do nothing
                        }
                    })
                    .create()
                    .show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's strong reference to the callback when the fragment is destroyed.
        actionModeCallback = null;
        super.onDestroy();
    }

    /**
     * Static and holding the fragment through a WeakReference, so a live action mode does not keep
     * a destroyed fragment reachable.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private WeakReference<FeedbackFragment> fragmentRef;

        public ActionModeCallback(FeedbackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // If the fragment is already gone, the mode still starts but gets no title and is not
            // stored.
            FeedbackFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.actionMode = actionMode;
                actionMode.setTitle(R.string.feedback_name);
            }
            // Returning true is what lets the action mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // No menu items are handled, so every click reports false.
            return false;
        }

        /**
         * Destroy this fragment when action mode is close
         * @param actionMode the action mode
         */
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            FeedbackFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The keyboard step has its own try, so a failure there, such as a null view, does
                // not stop the fragment from being removed.
                try {
                    InputMethodManager imm = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
                } catch (Exception e) {
                    LOG.error("onDestroyActionMode hideSoftInput exception:\n", e);
                }
                try {
                    // A commit after the activity state is saved throws, and that case is only
                    // logged, leaving the fragment in place.
                    fragment.getParentFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
                } catch (Exception e) {
                    LOG.error("onDestroyActionMode remove fragment exception:\n", e);
                }
            }
        }
    }

    /**
     * Each level is used only through its label string, which is what goes into both the tracking
     * record and the email text.
     */
    private enum SatisfactionLevel {
        GOOD_LEVEL("8"),
        FAIR_LEVEL("6"),
        BAD_LEVEL("4");

        public final String label;

        SatisfactionLevel(String label) {
            this.label = label;
        }
    }
}
