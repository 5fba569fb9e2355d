/*
 * Runs the sign-in entry screen. On creation it installs the toolbar, then either hands off to
 * MainActivity through startMain when the login data manager already holds a saved record, or
 * shows the login fragment. startMain is also the StartMainListener callback, so flavor code can
 * trigger the same hand-off. The hand-off starts the client service, launches MainActivity in a
 * cleared task and finishes this activity. Back presses go to a single registered
 * BackPressedListener when one is set. When the activity finishes, it asks the application to
 * clear the session.
 */
package com.galsario.remote;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.dialog.AccountHelpDialogFragment;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.flavor.FlavorPolicy;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.PreferencePortalActivity;
import com.galsario.remote.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalActivity extends AppCompatActivity implements FlavorPolicy.StartMainListener {

    private final Logger log = LoggerFactory.getLogger("ST-Remote");
    /**
     * Holds at most one listener; a later call to setBackPressedListener replaces it, and setting
     * null restores default back handling.
     */
    private PortalActivity.BackPressedListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
        setContentView(R.layout.activity_portal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden, so the toolbar shows only its navigation and menu items.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        RemoteApp app = (RemoteApp) getApplication();
        // A non-null record means a saved sign-in. startMain then finishes this activity, so no
        // login UI is built.
        if (app.getLoginDataManager().getRecord() != null) {
            startMain();
        } else {
            showLoginFragment();
        }
    }

    @Override
    protected void onResume() {
        // Phones are locked to portrait and tablets keep their orientation. Checking first skips
        // the request when portrait is already set.
        if (!ViewUtils.isTablet(this) && getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");
        // isFinishing is false when the activity is destroyed only for a configuration change such
        // as rotation, so the session is kept then. Real finishes, including the one in startMain,
        // reach RemoteApp.clearSession, which uses isSessionActive to decide whether to log out.
        if (isFinishing()) {
            ((RemoteApp) getApplication()).clearSession();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.trace("");
    }

    private void showLoginFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        AppPreferences prefs = new AppPreferences(getApplicationContext());
        // The flavor policy may return its own portal fragment. When it returns non-null, this
        // method does not add the default login fragment.
        Fragment portalFragment = FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class).createPortalFragment(this);
        boolean firstRun = prefs.getFirstRun();
        // The tag lookup stops a second login fragment from stacking on one the fragment manager
        // restored after recreation.
        if (fragmentManager.findFragmentByTag("LoginFragment") == null && portalFragment == null) {
            fragmentTransaction.replace(R.id.portal_content, new PortalLoginFragment(), "LoginFragment");
            fragmentTransaction.commit();
        }
        // The first-run flag is cleared whenever this method runs, whichever fragment ends up
        // shown.
        prefs.setFirstRun(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        log.trace("");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.portal_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.trace("");
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through onBackPressed, so a registered BackPressedListener
                // sees it too.
                onBackPressed();
                return true;
            case R.id.menu_test:
                Snackbar.make(findViewById(R.id.toolbar), "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                log.trace("");
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show();
                return true;
            case R.id.menu_contact:
                sendContactEmail();
                return true;
            case R.id.menu_help:
                showAccountHelpDialog();
                // This case breaks instead of returning true, so after the dialog is shown the
                // result of super.onOptionsItemSelected is returned.
                break;
            case R.id.menu_setting:
                Intent intent = new Intent(this, PreferencePortalActivity.class);
                startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAccountHelpDialog() {
        DialogFragment dialogFragment = new AccountHelpDialogFragment();
        try {
            // Any exception from showing the dialog, for example the IllegalStateException a
            // fragment transaction throws after the activity state is saved, is printed, and
            // nothing else happens.
            dialogFragment.show(getSupportFragmentManager(), "AccountHelpDialogFragment");
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add this listener to get back pressed event.
     * @param listener an instance that will get called when back pressed event occurred.
     */
    public void setBackPressedListener(PortalActivity.BackPressedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // A set listener consumes the event completely; default back navigation runs only when no
        // listener is registered.
        if (listener != null) {
            listener.onBackRequested();
        } else {
            super.onBackPressed();
        }
    }


    public interface BackPressedListener {
        void onBackRequested();
    }

    private void sendContactEmail() {
        Locale locale = Locale.getDefault();
        // Locale.US keeps the digits Latin whatever the device locale is. The time uses hyphens
        // rather than colons between hours, minutes and seconds.
        String emailSubject = getString(R.string.contact_email_subject, new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));
        // The positional arguments fill the body template in this order: app title, version name,
        // version code, build fields, then the language and country of the default locale.
        String emailBody = getString(R.string.contact_email_body, getString(R.string.app_title), "3.4.9.29", 30409290,
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.PRODUCT, Build.DEVICE, Build.HARDWARE,
                locale.getLanguage(), locale.getCountry());
        FeedbackMailer.sendFeedbackEmail(this, emailBody, false, emailSubject);
    }

    @Override
    public void startMain() {
        log.trace("");
        Intent i = new Intent(this, MainActivity.class);
        // Forwarding the launching intent's action and data passes a deep link on to MainActivity.
        i.setAction(getIntent().getAction());
        i.setData(getIntent().getData());
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task with its previous
        // activities removed, so Back from MainActivity cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Signed in: the background service runs from here until sign-out's ClientService.requestClose.
        startService(new Intent(this, com.galsario.remote.service.ClientService.class).setAction("com.galsario.remote.action.START_SERVER"));
        startActivity(i);
        // Finishing here also runs onDestroy with isFinishing true.
        finish();
    }
}
