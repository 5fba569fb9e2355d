/*
 * Hosts a sign-in web page in a WebView and reports whether sign-in succeeded to the fragment that
 * opened it. The page URL and account come from the arguments; the account titles an action mode,
 * and ending that action mode hands the result back to the target fragment and pops the back
 * stack. After each load, injected JavaScript reads two meta tags and passes them to a Java
 * bridge, which stores the result and can end the action mode by itself. TLS errors are checked
 * against the app's own key store, with a dialog that lets the user trust the server certificate.
 * Client-certificate requests go through the system KeyChain picker. A small state object drives
 * the progress bar.
 */
package com.galsario.remote.sso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.SslCertDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.preference.AppPreferences;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Expects arguments with "URL" and "ACCOUNT" strings, an AppCompatActivity host with a
 * portal_content view, and a RemoteApp application.
 */
public class SsoFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger("ST-SSO");

    /**
     * Name of the meta tag whose content checkLoginResult passes to the bridge as the account
     * argument.
     */
    private final String emailMetaName = "xauth-email";

    private Snackbar     snackbar   = null;
    /**
     * Last value the page reported from its xauth-result meta tag; finishWithResult maps "1" to
     * RESULT_OK and anything else, including null, to RESULT_CANCELED.
     */
    private String       result     = null;
    private WebView      webView    = null;

    private AppPreferences prefs = null;

    /**
     * Set by ActionModeCallback.onCreateActionMode and read by JsBridge to end the mode once
     * sign-in succeeds.
     */
    private ActionMode actionMode;

    /**
     * App key store, used both as the trust source for TLS errors and as the place where accepted
     * server certificates are kept.
     */
    private KeyStoreManager certStore;

    /**
     * Created in onCreateView; the WebView callbacks call it, so it must exist before any page
     * event arrives.
     */
    private ProgressView progressView;

    public SsoFragment() {
    }

    final class JsBridge {
        @JavascriptInterface
        public void showResult(String account, String result) {
            LOG.trace("showResult account:{}, result: {}", account, result);
            SsoFragment.this.result = result;
            if ("1".equals(result)) {
                // Auto-dismiss only happens when the user has checked the snackbar option and an
                // action mode is active.
                if( prefs.isLoginWebAutoDismiss() && actionMode != null) {
                    final ActionMode mode = actionMode;
                    // WebView calls bridge methods on its own background thread, so finishing the
                    // action mode is posted to the main thread; onDestroyActionMode then calls
                    // finishWithResult.
                    new Handler(Looper.getMainLooper()).post(mode::finish);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so certStore is ready for any TLS error from the first load.
        certStore = ((RemoteApp) requireActivity().getApplication()).getSdk();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before the snackbar and the bridge read the auto-dismiss setting.
        prefs = new AppPreferences(requireContext());

        // Arguments are read without null checks, so the "URL" and "ACCOUNT" keys must be present.
        Bundle bundle = getArguments();
        String url = bundle.getString("URL");
        String account = bundle.getString("ACCOUNT");
        ActionModeCallback actionModeCallback = new ActionModeCallback(this, account);

        ((AppCompatActivity) requireActivity())
                .startSupportActionMode(actionModeCallback);

        @SuppressLint("InflateParams") View view = View.inflate(requireActivity(), R.layout.fragment_webview, null);

        ProgressBar progressBar = view.findViewById(R.id.progress);
        TextView messageView = view.findViewById(R.id.msg);

        progressView = new ProgressView(progressBar, messageView);

        webView = view.findViewById(R.id.ssoWebView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript must stay enabled: the sign-in result is only obtained by injecting script
        // that calls the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Loading is asynchronous and its callbacks arrive later on the main thread; the notify
        // methods throw IllegalStateException if the refresh state is still unset when they run.
        webView.loadUrl(url);

        progressView.setRefreshState(new ProgressRefreshState());

        showSaveSnackbar();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");

        // Detaching the clients stops page callbacks from reaching this fragment once its view is
        // gone.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView = null;
    }


    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LOG.trace("onPageStarted url:{}", url);
            progressView.notifyPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LOG.trace("onPageFinished url:{}", url);

            // The login check runs only when the current refresh state confirms a matching page
            // start.
            if (progressView.notifyPageFinished()) {
                checkLoginResult(view);
            }
        }

        // The host of the failing URL is used as the alias for stored certificates. Only the leaf
        // certificate is checked, against trust anchors taken from the app key store rather than
        // the system store. Any failure leaves the handler undecided and opens the certificate
        // dialog instead.
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                final SslError error) {
            LOG.warn("error:{}", error);

            if (requireActivity() == null)
                return;

            String    errorMsg  = null;
            String    hostAlias = null;
            X509Certificate[] x509s = null;

            try {
                // When the URL cannot be parsed, hostAlias stays null; an accepted certificate is
                // then not stored.
                URL url = new URL(error != null ? error.getUrl() : null);
                hostAlias = url.getHost();
            } catch (MalformedURLException me) {
                LOG.error("getHostAlias exception:\n", me);
            }

            CertVerifyCallback certVerifyCallback = this::showCertDialog;

            try {
                // The message follows the primary error only; for example an expired certificate
                // gives ssl_certificate_expired, and any unlisted error gives the generic warning.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        errorMsg = getString(R.string.ssl_certificate_not_yet_valid);
                        break;
                    case SslError.SSL_EXPIRED:
                        errorMsg = getString(R.string.ssl_certificate_expired);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        errorMsg = getString(R.string.ssl_certificate_not_yet_valid);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorMsg = getString(R.string.ssl_certificate_hostname_mismatch);
                        break;
                    default:
                        errorMsg = getString(R.string.ssl_certificate_warning);
                }

                // Initialising with certStore's key store makes only certificates held in that
                // store, or issued by one, pass the check.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(certStore.getKeyStore());

                // The cast takes the first manager to be an X509TrustManager.
                X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory
                        .getTrustManagers()[0];

                // A chain of one: toCertificate converts WebView's SslCertificate to X.509.
                x509s = new X509Certificate[]{(X509Certificate) toCertificate(error.getCertificate())};
                x509TrustManager.checkServerTrusted(x509s, "RSA");
                // A name mismatch passes only with the certificate the user accepted for this host.
                if (error.hasError(SslError.SSL_IDMISMATCH)
                        && !x509s[0].equals(certStore.getKeyStore().getCertificate(hostAlias))) {
                    throw new CertificateException("certificate not accepted for " + hostAlias);
                }
                handler.proceed();
            } catch (CertificateException | IllegalArgumentException ce) {
                LOG.error("onReceivedSslError :\n", ce);
                certVerifyCallback.onCertificateVerifyFailed(x509s, hostAlias, errorMsg);
            } catch (Exception e) {
                LOG.error("onReceivedSslError :\n", e);
                certVerifyCallback.onCertificateVerifyFailed(x509s, hostAlias, errorMsg);
            }
        }

        // Adapts the fragment's dialog method to the CertVerifyCallback shape.
        private void showCertDialog(X509Certificate[] certs, String alias, String msg) {
            showSslCertDialog(certs, alias, msg);
        }

        @Override
        public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
            LOG.warn("request:{}", request);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                KeyChainAliasCallback callback = alias -> {
                    LOG.trace("alias:{}", alias);
                    if (alias == null) {
                       request.cancel();
                    } else {
                        // KeyChain lookups may block and must not run on the main thread, hence
                        // the AsyncTask.
                        new ClientCertTask(requireActivity(), request, alias).execute();
                    }
                };

                KeyChain.choosePrivateKeyAlias(requireActivity(), callback,
                        request.getKeyTypes(), request.getPrincipals(),
                        request.getHost(),
                        request.getPort(), null);
            } else {
                LOG.warn("Doesn't support SSL client certificate request");
            }
        }
    };

    /**
     * Fetches the private key and chain for the chosen alias in the background, then answers the
     * WebView request on the main thread.
     */
    private static class ClientCertTask extends AsyncTask<Void, Void, Pair<PrivateKey, X509Certificate[]>> {
        private final ClientCertRequest request;
        private final String alias;
        private final Context context;

        ClientCertTask(Context context, ClientCertRequest request, String alias) {
            LOG.trace("");
            // The application context is kept so the task holds no reference to the activity.
            this.context = context.getApplicationContext();
            this.request = request;
            this.alias = alias;
        }

        @Override
        protected Pair<PrivateKey, X509Certificate[]> doInBackground(Void... params) {

            LOG.trace("");
            PrivateKey key;
            try {
                key = KeyChain.getPrivateKey(context, alias);
                X509Certificate[] chain = KeyChain.getCertificateChain(context, alias);
                return new Pair<>(key, chain);
            } catch (InterruptedException e) {
                LOG.trace("InterruptedException:", e);
            } catch (KeyChainException e) {
                LOG.trace("KeyChainException:", e);
            }

            // Null means either lookup failed; onPostExecute then ignores the request instead of
            // proceeding.
            return null;
        }

        @Override
        protected void onPostExecute(Pair<PrivateKey, X509Certificate[]> result) {
            super.onPostExecute(result);
            LOG.trace("");

            if (result != null) {
                PrivateKey key = result.first;
                X509Certificate[] chain = result.second;
                request.proceed(key, chain);
            } else {
                request.ignore();
            }
        }
    }

    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LOG.trace("progress: {}", newProgress);

            progressView.notifyProgress(newProgress);

            // The login check can run twice per load, here and from onPageFinished; each call only
            // overwrites result.
            if (100 == newProgress) {
                checkLoginResult(view);
            }
        }

    };

    private interface CertVerifyCallback {
        void onCertificateVerifyFailed(X509Certificate[] certs, String alias, String err);
    }
    /**
     * Shows a single non-cancelable dialog at a time: if one with the tag is already shown, later
     * errors are dropped. executePendingTransactions makes the new dialog findable by tag at once,
     * so an error that follows right after sees it. Any exception is logged, not thrown.
     */
    private void showSslCertDialog(X509Certificate[] certs, String alias, String msg) {
        if (requireActivity() == null)
            return;

        Exception    showException = null;

        try {
            DialogFragment dialog = (DialogFragment) getParentFragmentManager()
                    .findFragmentByTag("DIALOG_SSL_CERT_TAG");

            if (dialog != null)
                return;

            SslCertDialog.CertData certData = new SslCertDialog.CertData()
                    .setCancelable(false)
                    .setTitleRes(R.string.ssl_certificate_warning_title)
                    .setMessage(msg)
                    .setCertificates(certs)
                    .setNegativeRes(R.string.ssl_cert_reject)
                    .setPositiveRes(R.string.ssl_cert_accept);

            dialog = certData.newDialog();

            ((SslCertDialog) dialog)
                    .setPositiveListener((dialog1, which) -> onSslCertAccepted(alias, certs, dialog1, which));

            ((SslCertDialog) dialog)
                    .setNegativeListener((dialog1, which) -> onSslCertRejected(dialog1, which));

            dialog.show(getParentFragmentManager(), "DIALOG_SSL_CERT_TAG");
            getParentFragmentManager().executePendingTransactions();

        } catch (Exception e) {
            showException = e;
        }


        if (showException != null)
            LOG.error("showSSLCertDialog exception:\n", showException);

    }

    /**
     * Stores the leaf certificate under the host alias, so the next TLS error for that host passes
     * both the trust check and the name-mismatch comparison. The store is saved even when alias is
     * null.
     */
    private void onSslCertAccepted(String alias, X509Certificate[] certs, DialogInterface dialog, int which) {

        LOG.trace("alias:{}", alias);

        if (alias != null) {
            certStore.addTrustCertificate(alias, certs[0]);
        }

        certStore.save();

        LOG.debug("refresh");
        webView.loadUrl("javascript:window.location.reload( true )");
        webView.reload();

        // A fresh state resets pageStarted to false and shows the progress bar again for the
        // reload.
        progressView.setRefreshState(new ProgressRefreshState());
    }

    private void onSslCertRejected(DialogInterface dialog, int which) {
        // Rejecting ends the screen; the result is RESULT_CANCELED unless the page already
        // reported "1".
        finishWithResult();
    }


    /**
     * Reads the content attributes of the xauth-email and xauth-result meta tags and passes them
     * to showResult. If either tag is missing, the page script fails on null before calling the
     * bridge, so result keeps its previous value.
     */
    private void checkLoginResult(WebView view) {
        LOG.trace("");
        if (view == null)
            return;
        view.loadUrl("javascript:window.local_obj.showResult(document.querySelector('meta[name=\"" +
                emailMetaName + "\"]').getAttribute('content')" +
                ", document.querySelector('meta[name=\"xauth-result\"]').getAttribute('content'));");
    }

    private void showSaveSnackbar() {
        if (requireActivity() == null)
            return;
        final View parentlayout = requireActivity().findViewById(R.id.portal_content);
        // LENGTH_INDEFINITE is overridden by setDuration, so the bar stays for 10000 ms unless
        // dismissed.
        snackbar = Snackbar.make(parentlayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(10000);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) this.snackbar.getView();
        @SuppressLint("InflateParams") final View v = LayoutInflater.from(requireActivity()).inflate(R.layout.snacbar_layout, null);
        final CheckedTextView saveCheckBox = v.findViewById(R.id.save);
        saveCheckBox.setChecked(prefs.isLoginWebAutoDismiss());
        saveCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the state is flipped and
                // saved here; the bridge reads the saved preference on each result.
                boolean checked = !saveCheckBox.isChecked();
                saveCheckBox.setChecked(checked);
                prefs.setLoginWebAutoDismiss(checked);
            }
        });

        v.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;

        // The custom view is inserted at index 1 of the snackbar layout, after its first child.
        layout.addView(v, 1, lp);
        layout.setBackgroundResource(R.color.colorAccent);

        snackbar.show();
    }

    /**
     * Closes the snackbar and sends the result to the target fragment; the back stack is popped
     * only when a target fragment exists. Exceptions are logged, not thrown.
     */
    private void finishWithResult() {
        LOG.trace("");
        
        if (getActivity() == null) {
            return;
        }

        Exception showException = null;

        if (snackbar != null && snackbar.isShown())
            snackbar.dismiss();

        try {
            Fragment target = getTargetFragment();

            if (target != null) {
                // Example: the page reported "1" gives RESULT_OK; a missing or other value gives
                // RESULT_CANCELED.
                target.onActivityResult(getTargetRequestCode(), "1".equals(result) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            showException = e;
        }
        if (showException != null) {
            LOG.error("dismiss fragment exception:\n", showException);
        }
    }

    /**
     * Holds the fragment weakly so the action mode does not keep it alive; ending the mode, by the
     * user or by JsBridge, calls finishWithResult.
     */
    private static class ActionModeCallback implements ActionMode.Callback
    {
        private WeakReference<SsoFragment> fragmentRef = null;
        private String accountName = null;

        public ActionModeCallback(@NonNull SsoFragment fragment, @NonNull String account) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.accountName = account;
        }

        @Override public boolean onCreateActionMode(@Nullable ActionMode mode, Menu menu) {
            SsoFragment fragment = this.fragmentRef.get();
            if (null != fragment) {
                fragment.actionMode = mode;
                mode.setTitle(accountName);
            }
            // Returns true so the mode is created even after the fragment has been collected.
            return true;
        }
        @Override
        public void onDestroyActionMode(@Nullable ActionMode mode) {
            SsoFragment fragment = this.fragmentRef.get();
            if (null != fragment) {
                fragment.finishWithResult();
            }
        }

        /**
         * No menu items are added or handled.
         */
        @Override public boolean onActionItemClicked(@Nullable ActionMode mode, MenuItem item) {
            return false;
        }

        @Override public boolean onPrepareActionMode(@Nullable ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * Convert SslCertificate to an X.509 Certificate.
     *
     * @param sslCert the SslCertificate to convert.
     * @return certificate object for X509, or null if it cannot be converted
     */
    private static Certificate toCertificate(SslCertificate sslCert) {
        if (null == sslCert) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return sslCert.getX509Certificate();
        }

        byte[]  bytes = null;
        Bundle bundle = SslCertificate.saveState(sslCert);
        // No stored bytes, or bytes that fail to parse, give null.
        bytes = bundle.getByteArray("x509-certificate");
        if (null == bytes)
            return null;

        Certificate cert = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException ce) {
        }

        return cert;
    }

    /**
     * Holds the progress widgets and forwards each WebView event to the current RefreshState;
     * setRefreshState applies the new state's look at once.
     */
    private static class ProgressView {
        private final ProgressBar progressBar;
        private final TextView messageView;

        private RefreshState refreshState;

        ProgressView(ProgressBar progressBar, TextView messageView) {
            this.progressBar = progressBar;
            this.messageView = messageView;
        }

        public void setRefreshState(RefreshState refreshState) {
            this.refreshState = refreshState;
            refreshState.apply(this);
        }

        ProgressBar getProgressBar() {
            return progressBar;
        }

        TextView getMessageView() {
            return messageView;
        }

        /**
         * Each notify method requires a state to have been set and throws IllegalStateException
         * otherwise.
         */
        final void notifyPageStarted() {
            RefreshState state = refreshState;
            if (null == state) {
                throw new IllegalStateException("RefreshState should not null");
            }

            state.onPageStarted(this);
        }

        final boolean notifyPageFinished() {
            RefreshState state = refreshState;
            if (null == state) {
                throw new IllegalStateException("RefreshState should not null");
            }

            return state.onPageFinished(this);
        }

        final void notifyProgress(int newProgress) {
            RefreshState state = refreshState;
            if (null == state) {
                throw new IllegalStateException("RefreshState should not null");
            }

            state.onProgress(this, newProgress);
        }
    }

    /**
     * Default behaviour ignores all events, and onPageFinished returns false so no login check is
     * triggered.
     */
    private static abstract class RefreshState {
        public abstract void apply(ProgressView progressView);

        public void onPageStarted(ProgressView progressView) {

        }

        public boolean onPageFinished(ProgressView progressView) {
            return false;
        }

        public void onProgress(ProgressView progressView, int newProgress) {
        }
    }

    /**
     * pageStarted records whether a start was seen since this state was applied; only then does a
     * finish hide the widgets and return true to trigger the login check.
     */
    private static class ProgressRefreshState extends RefreshState {
        private boolean pageStarted = false;

        @Override
        public void apply(ProgressView progressView) {
            ProgressBar progressBar = progressView.getProgressBar();
            TextView    messageView = progressView.getMessageView();

            progressBar.setVisibility(View.VISIBLE);
            // Each new state starts the bar at 1 with the message shown.
            progressBar.setProgress(1);
            messageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(ProgressView progressView) {
            super.onPageStarted(progressView);
            pageStarted = true;
        }

        @Override
        public boolean onPageFinished(ProgressView progressView) {
            super.onPageFinished(progressView);

            ProgressBar progressBar = progressView.getProgressBar();
            TextView    messageView = progressView.getMessageView();

            if (pageStarted) {
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                return true;
            } else {
                LOG.warn("onPageFinished missing the PageStarted");
                return false;
            }
        }

        @Override
        public void onProgress(ProgressView progressView, int newProgress) {
            super.onProgress(progressView, newProgress);

            ProgressBar progressBar = progressView.getProgressBar();
            TextView messageView = progressView.getMessageView();

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);

            // Example: progress 10 leaves the message visible with the bar at 10; progress 25
            // hides the message, and the bar stays visible until onPageFinished hides it.
            if (newProgress >= 20) {
                messageView.setVisibility(View.GONE);
            }
        }
    }
}
