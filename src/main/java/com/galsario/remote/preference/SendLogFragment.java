/*
 * A settings screen where the user can email feedback with device details, open the newest log
 * file in an external viewer, and see the state of a log upload reported by a view model. onCreate
 * picks the account, either a fixed anonymous one when the arguments ask for it or the stored
 * login record, then builds a per-account store for the last upload id and an activity-scoped view
 * model. onCreateView binds the views and onActivityCreated starts observing results, but both do
 * so only when onCreate got that far. Each observed Resource then sets the progress, label and
 * button state, and finished upload tasks are removed from the shared TaskRegistry under the
 * account email.
 */
package com.galsario.remote.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AccountItem;
import com.galsario.remote.FeedbackMailer;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.databinding.SettingsSendLogBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.FulongContext;
import com.galsario.remote.preference.sendlog.SendLogResult;
import com.galsario.remote.preference.sendlog.viewmodel.SendLogViewModel;
import com.galsario.remote.preference.sendlog.viewmodel.SendLogViewModelFactory;
import com.galsario.remote.utils.logupload.LogUploadTask;
import com.galsario.remote.utils.logupload.TaskRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendLogFragment extends Fragment implements Observer<Resource<SendLogResult>> {
    /**
     * Boolean argument; when true the screen uses the fixed anonymous account values below instead
     * of the logged-in record.
     */
    public static final String ARGUMENT_KEY_ANONYMOUS_UPLOAD = "ARGUMENT_KEY_ANONYMOUS_UPLOAD";
    private static final String PREFS_KEY_UPLOAD_LOG_ID = "SP_KEY_UPLOAD_LOG_ID";
    private static final String ANONYMOUS_ACCOUNT_EMAIL = "zero@mail.example";
    private static final String ANONYMOUS_ACCOUNT_NAME = "<ANONYMOUS_ACCOUNT_PASSWORD>";

    /**
     * Logs under the shared "ST-Main" logger name rather than this class's own name.
     */
    private final Logger           logger = LoggerFactory.getLogger("ST-Main");
    private       SendLogViewModel  viewModel;
    /**
     * Stays null when onCreate returns early for a missing login record, and the view binding
     * checks for that.
     */
    private UploadLogIdStore        uploadLogIdStore;
    /**
     * Shared registry of upload tasks; finished tasks are removed from it under accountEmail.
     */
    private TaskRegistry            uploader;
    private String                  accountName;
    private String                  accountExtra;

    /**
     * Key used for every removeTask call, so it must match the key the tasks were registered
     * under.
     */
    private String                  accountEmail;
    private SettingsSendLogBinding    binding;

    /**
     * Holds the id of the last successful upload, so the screen can show it again when it is
     * reopened.
     */
    public interface UploadLogIdStore {
        String getUploadLogId();
        void   setUploadLogId(String id);
    }

    private class PrefsUploadLogIdStore implements UploadLogIdStore {
        private final SharedPreferences prefs;

        public PrefsUploadLogIdStore(final SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public String getUploadLogId() {
            // An empty string, not null, means no upload id has been saved yet.
            return prefs.getString(PREFS_KEY_UPLOAD_LOG_ID, "");
        }

        @Override
        public void setUploadLogId(String id) {
            // apply() writes asynchronously, so a read straight afterwards is served from the
            // in-memory copy.
            prefs.edit().putString(PREFS_KEY_UPLOAD_LOG_ID, id).apply();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        // Hides any options-menu items this fragment would contribute.
        setMenuVisibility(false);

        RemoteApp remoteApp = (RemoteApp) requireContext().getApplicationContext();
        AccountItem accountItem;

        if (getArguments() != null && getArguments().getBoolean(ARGUMENT_KEY_ANONYMOUS_UPLOAD)) {
            accountItem= new AccountItem.Builder()
                    .setPassword(ANONYMOUS_ACCOUNT_NAME)
                    .setAccount(ANONYMOUS_ACCOUNT_EMAIL)
                    .setRemember(false)
                    .build();

            accountEmail = ANONYMOUS_ACCOUNT_EMAIL;
            accountName = ANONYMOUS_ACCOUNT_NAME;
        } else {
            accountItem = remoteApp.getLoginDataManager().getRecord();
            // Without a record there is no account to scope preferences or uploads to, so login is
            // restarted, the activity finishes, and no fields after this point are set.
            if (accountItem == null) {
                logger.warn("error state, need re-login!");
                ((RemoteApp) requireActivity().getApplicationContext()).restartLogin(false, true, false);
                requireActivity().finish();
                return;
            }
            accountEmail = accountItem.account;
            accountName = accountItem.password;
            accountExtra = accountItem.email;
        }

        // The upload-id store is built on preferences from UserPrefs for this account item, so
        // each account keeps its own last upload id.
        uploadLogIdStore = new PrefsUploadLogIdStore(new UserPrefs(requireContext(), accountItem).getSharedPreferences());
        uploader = remoteApp.getSharedState();

        SendLogViewModelFactory viewModelFactory = new SendLogViewModelFactory(requireContext(),
                FulongContext.getInstance(null),
                remoteApp.getLookupClient(),
                accountItem.account,
                uploadLogIdStore);
        // Scoping to the activity lets fragments in the same activity share the view model and
        // keeps it across fragment recreation; the factory is only used the first time it is
        // created.
        viewModel = new ViewModelProvider(this.requireActivity(), viewModelFactory).get(SendLogViewModel.class);
    }

    @Override
    public void onDestroy() {
        logger.trace("");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.trace("");
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)requireActivity()).getSupportActionBar().setTitle(R.string.settings_send_log);

        if (viewModel != null) {
            // Observing with the view lifecycle drops the observer when the view is destroyed; a
            // new view gets the latest result again.
            viewModel.results.observe(getViewLifecycleOwner(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.trace("");

        binding = SettingsSendLogBinding.inflate(inflater, container, false);
        // Skipped when onCreate bailed out; the inflated layout is still returned so the fragment
        // has a view while the activity finishes.
        if (uploadLogIdStore != null) {
            bindViews();
        }

        return binding.getRoot();
    }

    private void bindViews() {
        // Shows a previously saved upload id straight away; with none saved the label keeps its
        // layout visibility.
        String uploadLogId = uploadLogIdStore.getUploadLogId();
        if (!TextUtils.isEmpty(uploadLogId)) {
            binding.uploadState.setVisibility(View.VISIBLE);
            binding.uploadState.setText(getString(R.string.upload_suc, uploadLogId));
        }

        // Underlines the open-log text so it reads as a link while keeping the existing paint
        // flags.
        binding.openLog.setPaintFlags(binding.openLog.getPaintFlags() | (Paint.UNDERLINE_TEXT_FLAG));

        binding.sendDebugLogDesc.setText(R.string.upload_log_by_email_desc);
        binding.sendDebugLog.setText(R.string.send_debug_log_email);
        // hide these two
        binding.sendDebugLogEmailDesc.setVisibility(View.GONE);
        binding.sendDebugLogEmail.setVisibility(View.GONE);

        // Despite the upload wording elsewhere, this button composes a feedback email and does not
        // start an upload itself.
        binding.sendDebugLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogFragment.this.sendLogByEmail();
            }
        });

        binding.sendDebugLogEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogFragment.this.sendLogByEmail();
            }
        });

        binding.openLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogFragment.this.openLatestLogFile();
            }
        });
    }

    private void openLatestLogFile() {
        RemoteApp remoteApp = (RemoteApp) requireContext().getApplicationContext();
        File logFileDir = remoteApp.getDataDirectory();
        if (logFileDir == null) {
            return;
        }

        File[] files = logFileDir.listFiles();
        // Gives up quietly when there is no directory, it cannot be listed, or it is empty.
        if (!logFileDir.exists() || files == null || files.length <= 0) {
            return;
        }

        // sort the files, newest first
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Comparing the sign of the long difference avoids truncating it to int; e.g.
                // times 2000 and 1000 give 1000, so the first file sorts ahead as the newer.
                long lastModify = ((File) o1).lastModified() - ((File) o2).lastModified();
                if (lastModify > 0)         return -1;
                else if (lastModify == 0)   return 0;
                else                        return 1;
            }

            public boolean equals(Object o) {
                return false;
            }
        });

        Intent intent = new Intent();
        File logFile = files[0];
        MimeTypeMap sing = MimeTypeMap.getSingleton();
        // The extension picks the MIME type, e.g. "app.log" gives idx 3 and "log"; a name without
        // a dot gives -1 and the whole name, and an unknown extension leaves the type null.
        int idx = logFile.getName().lastIndexOf(".");
        String postfix = logFile.getName().substring(idx+1);
        String type = sing.getMimeTypeFromExtension(postfix);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(requireActivity(),requireActivity().getApplicationInfo().packageName + ".provider", logFile);
        } else {
            uri = Uri.fromFile(logFile);
        }
        intent.setDataAndType(uri, type);
        // Lets the receiving viewer read the content URI without holding storage permission.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No installed app handles this type, so a toast is shown instead of crashing.
            android.widget.Toast.makeText(requireActivity(), getString(R.string.no_open_file_activity_found), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLogByEmail() {
        Locale locale = Locale.getDefault();
        // The timestamp is formatted in Locale.US so its digits stay ASCII whatever the device
        // locale.
        String subject = getString(R.string.contact_email_subject,
                new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date()));
        // The order of these eleven arguments must match the placeholders in contact_email_body:
        // app title, the two literal values, then device fields and the locale's language and
        // country.
        String body = getString(R.string.contact_email_body,
                getString(R.string.app_title),
                "3.4.9.29",
                30409290,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.PRODUCT,
                Build.DEVICE,
                Build.HARDWARE,
                locale.getLanguage(),
                locale.getCountry());
        FeedbackMailer.sendFeedbackEmail(requireActivity(), body, false, subject);
    }

    @Override
    public void onChanged(Resource<SendLogResult> sendLogResult) {
        handleUploadState(sendLogResult);
    }

    /**
     * Public so callers other than the observer can push a state; a null resource is ignored.
     */
    public void handleUploadState(Resource<SendLogResult> sendLogResult) {
        if (sendLogResult == null)
            return;

        switch (sendLogResult.status) {
            case LOADING:
                binding.uploadProgressBar.setVisibility(View.VISIBLE);
                binding.uploading.setVisibility(View.VISIBLE);
                binding.uploadState.setVisibility(View.GONE);
                // The send button is disabled while a result is loading and enabled again on
                // success or error.
                binding.sendDebugLog.setEnabled(false);
                break;

            case SUCCESS:
                String uploadId = null;
                LogUploadTask uploadTask = null;
                binding.uploadProgressBar.setVisibility(View.GONE);
                binding.uploading.setVisibility(View.GONE);
                binding.uploadState.setVisibility(View.VISIBLE);
                binding.sendDebugLog.setEnabled(true);
                // SUCCESS expects data to be present, since both the id and the task are read from
                // it.
                uploadId = sendLogResult.data.getUploadId();
                uploadTask = sendLogResult.data.getUploadTask();
                binding.uploadState.setText(getString(R.string.upload_suc, uploadId));
                // The finished task is dropped from the shared registry so it is not reported or
                // retried again.
                this.uploader.removeTask(accountEmail, uploadTask);
                break;

            case ERROR:
                binding.uploadProgressBar.setVisibility(View.GONE);
                binding.uploading.setVisibility(View.GONE);
                binding.uploadState.setVisibility(View.VISIBLE);
                binding.sendDebugLog.setEnabled(true);
                // The common view state is set first, so the error handler only needs to decide
                // the label text.
                handleUploadError(sendLogResult);
                break;

            default:
                break;
        }
    }

    private void handleUploadError(Resource<SendLogResult> sendLogResult) {
        // A message means the failure came from outside the result data; it is only logged, and
        // the label stays visible with its previous text.
        if (sendLogResult.message != null) {
            logger.error("unexpected error:{}", sendLogResult.message);
            return;
        }

        // Only kinds 100 and 1 change the label; any other kind leaves the visible label with its
        // previous text.
        switch (sendLogResult.data.kind) {
            case 100:
                binding.uploadState.setText(getString(R.string.upload_failed, "glu"));
                break;

            case 1:
                // For kind 1 the task is also removed from the registry, as on success.
                LogUploadTask uploadTask = sendLogResult.data.getUploadTask();
                uploader.removeTask(accountEmail, uploadTask);
                Integer errorCode = sendLogResult.data.getErrorCode();
                if (errorCode != null) {
                    // The code is shown in hex, e.g. 255 becomes "0xff" and -1 becomes
                    // "0xffffffff".
                    binding.uploadState.setText(getString(R.string.upload_failed, "0x" + Integer.toHexString(errorCode)));
                } else {
                    // With no code the label is cleared, so a stale success message does not
                    // remain.
                    binding.uploadState.setText("");
                }
                break;

            default:
                break;
        }
    }
}
