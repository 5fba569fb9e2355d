/*
 * Shows a URL in a WebView whose options travel as a Serializable WebViewArgs stored under "DATA"
 * in the fragment arguments. onCreateView configures the WebView, keeps ProxyWebViewClient or
 * swaps in a certificate-checking client, and attaches a chrome client that drives the progress
 * bar and, for theme 4, sets a page flag after loading. On an SSL error the checking client turns
 * the certificate into an X509Certificate and picks a message from the primary error. It continues
 * the load only when the args trust server certificates, the host matches, and a trust manager
 * built on the app key store accepts the certificate. In every other case it shows a single
 * non-cancelable certificate dialog, and pressing OK pops the back stack.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.SslCertDialog;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ProxyWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private WebView         webView;
    private ProgressBar     progressBar;

    /**
     * Builder-style arguments; create() must be used so the fragment finds them under the "DATA"
     * key.
     */
    public static class WebViewArgs implements Serializable {
        /**
         * The target url
         */
        public String   url;
        /**
         * the theme of webview
         */
        public int      theme = 0;
        /**
         * keep the default webview client instead of the certificate checking one
         */
        public boolean  useDefaultClient;
        /**
         * accept the server's certificate when the app key store trusts it and the host name matches
         */
        public boolean  trustServerCertificate;
        /**
         * title as string
         */
        public String   title;
        /**
         * title as string resource id
         */
        public int      titleResId;


        public WebViewArgs setUrl(final String url) {
            this.url = url;
            return this;
        }

        public WebViewArgs setUseDefaultClient(final boolean useDefaultClient) {
            this.useDefaultClient = useDefaultClient;
            return this;
        }

        public WebViewArgs setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public WebViewArgs setTheme(final  int theme) {
            this.theme = theme;
            return this;
        }

        public WebViewArgs setTrustServerCertificate(boolean trust) {
            this.trustServerCertificate = trust;
            return this;
        }

        public WebViewFragment create() {
            WebViewFragment frag = new WebViewFragment();

            Bundle bundle = new Bundle();
            // The whole args object is serialized, so every field, including ones without setters,
            // reaches the fragment.
            bundle.putSerializable("DATA", this);

            frag.setArguments(bundle);

            return frag;
        }
    }

    /**
     * Returns null when the fragment was created without arguments.
     */
    private WebViewArgs getData() {
        final Bundle bundle = getArguments();
        if(bundle != null) {
            return (WebViewArgs) bundle.getSerializable("DATA");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prefs_webview, container, false);

        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final WebViewArgs data = getData();

        final ProgressBar proBar = (ProgressBar) rootView.findViewById(R.id.webview_progress);
        proBar.setVisibility(View.GONE);

        final WebView webView = (WebView) rootView.findViewById(R.id.webview);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // This client stays when useDefaultClient is true; otherwise it is replaced by the
        // certificate-checking client below.
        webView.setWebViewClient(new ProxyWebViewClient());

        // Only theme 4 sets the page's lightFont flag, once the page has loaded (see
        // chromeClient), which needs JavaScript enabled.
        if (4 == data.theme) {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        if(!data.useDefaultClient) {
            webView.setWebViewClient(webViewClient);
        }
        webView.setWebChromeClient(chromeClient);
        // Loading starts before the progress bar and title are set, and the chrome client updates
        // the bar from then on.
        webView.loadUrl(data.url);

        proBar.setVisibility(View.VISIBLE);
        // A small starting value makes the bar show activity before the first progress callback.
        proBar.setProgress(1);

        ActionBar actionBar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        if(actionBar != null) {
            // A string title wins over a resource id; 0 means no resource id was given and the
            // title is left unchanged.
            if (data.title != null) {
                actionBar.setTitle(data.title);
            } else if (data.titleResId != 0) {
                actionBar.setTitle(data.titleResId);
            }
        }

        this.webView = webView;
        this.progressBar = proBar;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops loading and detaches both clients so WebView callbacks no longer reach this
        // fragment after its view is gone.
        if(this.webView != null) {
            this.webView.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            this.webView = null;
        }
    }

    /**
     * Called when the certificate verification fails
     */
    @FunctionalInterface
    private interface CertVerifyCallback {
        /**
         * Every failing path in the SSL handler reports through this one callback, bound to the
         * fragment's dialog method.
         */
        void onCertificateVerifyFailed(X509Certificate[] serverCert, String host, String reason);
    }

    /**
     * At 100 the bar is hidden and, for theme 4, the page flag is set; any lower value shows the
     * bar at that progress.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);

            if(WebViewFragment.this.progressBar == null) {
                return;
            }

            if (100 == newProgress) {
                WebViewFragment.this.progressBar.setVisibility(View.GONE);
                WebViewArgs args = getData();
                if (args != null && 4 == args.theme) {
                    view.evaluateJavascript("lightFont=true;", null);
                }
            } else {
                WebViewFragment.this.progressBar.setVisibility(View.VISIBLE);
                WebViewFragment.this.progressBar.setProgress(newProgress);
            }
        }
    };

    /**
     * Installed only when useDefaultClient is false; it decides per SSL error whether to continue
     * or warn.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

            logger.warn("error:{}", error);

            if(requireActivity() == null) {
                return ;
            }

            String host = null;
            X509Certificate[] serverCert = null;
            String reason = null;

            try {
                // A malformed or missing URL is only logged, leaving the host null while the check
                // continues.
                URL uri = new URL(error != null ? error.getUrl() : null);
                host = uri.getHost();
            } catch (MalformedURLException ex) {
                logger.error("getHostAlias exception:\n", ex);
            }

            CertVerifyCallback callback = this::showSslCertDialog;

            try {
                // Only the server's own certificate is put in the chain, so trust depends on the
                // key store anchoring that certificate directly.
                serverCert = new X509Certificate[]{(X509Certificate) toX509Certificate(error.getCertificate())};

                // Not-yet-valid and date-invalid errors share one message; any other primary
                // error, such as an untrusted issuer, gets the generic warning.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                    case SslError.SSL_DATE_INVALID:
                        reason = getString(R.string.ssl_certificate_not_yet_valid);
                        break;

                    case SslError.SSL_EXPIRED:
                        reason = getString(R.string.ssl_certificate_expired);
                        break;

                    case SslError.SSL_IDMISMATCH:
                        reason = getString(R.string.ssl_certificate_hostname_mismatch);
                        break;

                    default:
                        reason = getString(R.string.ssl_certificate_warning);
                        break;
                }

                WebViewArgs data = getData();
                // A host mismatch always goes to the dialog, even when server certificates are
                // trusted.
                if ( data!= null && data.trustServerCertificate && !error.hasError(SslError.SSL_IDMISMATCH)) {
                    KeyStoreManager ksm = ((RemoteApp)requireActivity().getApplication()).getSdk();

                    // The trust manager uses the platform's default algorithm but the app key
                    // store instead of the system store.
                    TrustManagerFactory trustmanager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustmanager.init(ksm.getKeyStore());

                    X509TrustManager xtm = (X509TrustManager) trustmanager.getTrustManagers()[0];

                    // Throws CertificateException if the key store does not accept the
                    // certificate, so proceed() is reached only after it passes.
                    xtm.checkServerTrusted(serverCert, "RSA");
                    handler.proceed();
                } else {
                    callback.onCertificateVerifyFailed(serverCert, host, reason);
                }
            } catch (CertificateException | IllegalArgumentException ex) {
                // Also covers the IllegalArgumentException the trust manager raises for a null or
                // empty chain; the reason computed above is still passed on.
                logger.error("onReceivedSslError :\n", ex);
                callback.onCertificateVerifyFailed(serverCert, host, reason);
            } catch (Exception ex) {
                logger.error("onReceivedSslError :\n",ex);
                callback.onCertificateVerifyFailed(serverCert, host, reason);
            }
        }

        private void showSslCertDialog(X509Certificate[] serverCert, String host, String errorReason) {
            WebViewFragment.this.showSslCertDialog(serverCert, host, errorReason);
        }
    };


    /**
     * Tag used both to show the dialog and to find an existing one.
     */
    static final String DIALOG_CERT_TAG = "DIALOG_SSL_CERT_TAG";

    private void showSslCertDialog(X509Certificate[] serverCert, String host, String errorReason) {

        if(requireActivity() == null) {
            return;
        }
        try {
            FragmentManager fm = getParentFragmentManager();
            // An existing dialog with this tag means one SSL warning is already shown, so later
            // errors from the same page add no second dialog.
            DialogFragment prev = (DialogFragment) fm.findFragmentByTag(DIALOG_CERT_TAG);
            if (prev != null) {
                // avoid duplicate
                return;
            }

            // Not cancelable, so the only way out is OK, which also leaves the page.
            DialogFragment dialog = new SslCertDialog.CertData()
                    .setCancelable(false)
                    .setTitleRes(R.string.ssl_certificate_warning_title)
                    .setMessage(errorReason)
                    .setCertificates(serverCert)
                    .setPositiveRes(R.string.ok_button)
                    .setHideDetails(false)
                    .newDialog();

            ((SslCertDialog)dialog).setPositiveListener(this::onCertDialogClick);
            dialog.show(getParentFragmentManager(), DIALOG_CERT_TAG);

            // Adds the dialog at once so an SSL error arriving right after finds it by tag.
            getParentFragmentManager().executePendingTransactions();
        } catch (Exception ex) {
            logger.error("showSSLCertDialog exception:\n", ex);
        }
    }

    /**
     * Pressing OK dismisses the dialog and leaves the page instead of loading it.
     */
    private void onCertDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        closeScreen();
    }

    private void closeScreen() {
        logger.trace("");
        if(requireActivity() == null) {
            return ;
        }
        // Pops the activity's fragment back stack, removing this page if it was added with a
        // back-stack entry.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns null when the SslCertificate is null, carries no encoded bytes, or cannot be parsed.
     */
    private static Certificate toX509Certificate(SslCertificate cert) {
        if (cert == null) {
            return null;
        } else {
            // From API 29 the platform exposes the X509Certificate directly.
            if (Build.VERSION.SDK_INT >= 29) {
                return cert.getX509Certificate();
            } else {
                // Before API 29 the encoded certificate bytes are read from the bundle that
                // saveState produces under the "x509-certificate" key.
                final Bundle bundle = SslCertificate.saveState(cert);
                final byte[] bytes = bundle.getByteArray("x509-certificate");
                if (bytes == null) {
                    return null;
                }

                // The bytes are parsed with a standard X.509 CertificateFactory; a parse failure
                // falls through to the final return null.
                try {
                    final CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    final Certificate cerCert = factory.generateCertificate(new ByteArrayInputStream(bytes));
                    return cerCert;
                } catch (CertificateException e) {
                    // unparsable certificate, fall through to null
                }
            }
        }
        return null;
    }
}
