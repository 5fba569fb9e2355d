/*
 * Builds and sends a support email from an Activity. The subject falls back to a resource template
 * filled with the app name. The body is the caller's text, with or without a diagnostic block from
 * buildEmailBody. Each regular file in the app's data directory is attached through a
 * content-provider authority derived from the package name, and the result goes to EmailSender.
 * Any exception along the way is logged and turned into a toast, so callers never see a failure.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.galsario.email.EmailSender;
import com.galsario.remote.enterprise.R;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackMailer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public static void sendFeedbackEmail(Activity activity, String description, boolean withTargetInfo, String subject) {
        try {
            // The application context must be an AppEnvironment; if the cast fails, the
            // ClassCastException reaches the catch below and only the toast is shown.
            AppEnvironment appEnvironment = (AppEnvironment)activity.getApplicationContext();
            String appName = appEnvironment.getAppName();

            // A null or empty subject is replaced by the contact_mail_title template, formatted
            // with the app name as its argument.
            if(TextUtils.isEmpty(subject)) {
                subject = String.format(activity.getResources().getString(R.string.contact_mail_title), appName);
            }

            // There are three outcomes. A non-empty description with withTargetInfo gets the
            // diagnostic block prepended, with a blank line between. A non-empty description
            // without it is sent as typed. A null or empty one becomes the diagnostic block alone
            // through the check below, whatever withTargetInfo says.
            if(!TextUtils.isEmpty(description) && withTargetInfo) {
                description = buildEmailBody(activity) + "\n\n" + description;
            }
            else if(TextUtils.isEmpty(description)){
                description = "";
            }

            if(TextUtils.isEmpty(description)) {
                description = buildEmailBody(activity);
            }

            EmailSender.Builder emailSenderBuilder = new EmailSender.Builder(activity)
                    .setRecipient(appEnvironment.getSupportEmail())
                    .setBody(description)
                    .setChooserTitle(activity.getString(R.string.send_log_text))
                    .setSubject(subject);

            // add attachment
            File fileSource = appEnvironment.getDataDirectory();
            // Only top-level regular files of the data directory are attached; subdirectories are
            // skipped and not descended into.
            if (fileSource != null && fileSource.exists() && fileSource.isDirectory() && fileSource.listFiles().length > 0) {
                File[] filesAttached = fileSource.listFiles();
                for(File f: filesAttached) {
                    if(f != null && f.exists() && f.isFile()) {
                        // Each file is shared under the authority formed from the package name
                        // plus ".provider", e.g. package a.b gives a.b.provider.
                        emailSenderBuilder.addAttachment(f, activity.getApplicationInfo().packageName+".provider");
                    }
                }
            }
            // Sending runs only after every attachment is added; an exception in any earlier step
            // skips it.
            emailSenderBuilder.build().send();

        } catch (Exception e) {
            logger.error("send email Exception\n", e.toString());
            // Any failure while building or sending ends here: it is logged and a long toast is
            // shown instead of propagating to the caller.
            Toast.makeText(activity, R.string.app_not_avaliable, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Builds the diagnostic text: three header lines from resources and a description prompt, then
     * a block between dashed separator lines. That block holds the account, client version,
     * device, language and country.
     */
    private static String buildEmailBody(Context context) {
        String body = context.getString(R.string.contact_mail_default_body)  + "\n" +
                context.getString(R.string.contact_mail_default_body_streamer_os) + "\n" +
                context.getString(R.string.contact_mail_default_body_streamer_version);
        body += "\n\n\n";

        // input of description
        body += context.getString(R.string.contact_mail_default_body_description) + "\n\n\n";
        body += "----------------------------------------------" + "\n";
        AccountItem accountItem = ((AppEnvironment)context.getApplicationContext()).getPreferenceScope();
        // Stays empty if no account is set, or if the preference scope is null, since reading its
        // account then throws and the empty catch swallows it.
        String checkAccount = "";
        try {
            if (accountItem.account != null)
                checkAccount = accountItem.account;
        }
        catch(Exception e){
        }

        body += String.format(context.getString(R.string.contact_mail_default_body_spid), checkAccount) + "\n";

        // Placeholder kept when the package lookup throws NameNotFoundException.
        String clientVersion = "*e.g. Examplesoft  v*.*.*.*";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // E.g. app name X, versionName 1.2 and versionCode 5 give "X v1.2 r5".
            clientVersion = String.format("%1$s v%2$s r%3$s"
                    , ((AppEnvironment) context.getApplicationContext()).getAppName()
                    , info.versionName
                    , info.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {}
        body += String.format(context.getString(R.string.contact_mail_default_body_client_version), clientVersion) + "\n";

        // Shape: MANUFACTURER MODEL/RELEASE PRODUCT (DEVICE - HARDWARE), all taken from
        // android.os.Build.
        String clientDevice = Build.MANUFACTURER + " " + Build.MODEL + "/" + Build.VERSION.RELEASE +
                " " + Build.PRODUCT + " (" + Build.DEVICE + " - " + Build.HARDWARE + ")";

        body += String.format(context.getString(R.string.contact_mail_default_body_client_device), clientDevice) + "\n";

        // Language comes from the default Locale while the country below comes from the resources'
        // configuration locale, so the two can differ.
        body += String.format(context.getString(R.string.contact_mail_default_body_language), Locale.getDefault().getLanguage()) + "\n";

        String location = context.getResources().getConfiguration().locale.getDisplayCountry();
        body += String.format(context.getString(R.string.contact_mail_default_body_location), location) +"\n";

        body += "----------------------------------------------" + "\n";
        return body;
    }
}
