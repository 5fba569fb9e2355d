/*
 * Shows a certificate warning built from a serialized CertData stored under "DATA": a message, an
 * optional title, up to two buttons and an expandable view of the certificate chain. CertData acts
 * as a builder whose newDialog packs it into the fragment arguments, and button clicks come back
 * to this fragment's onClick, which forwards them to the positive or negative listener set on it.
 * bindView fills the text and, when certificates are present, a spinner of chain entries whose
 * selection drives showCertificate, which formats the issuer, serial, validity dates and SHA-256
 * and SHA-1 fingerprints.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galsario.remote.databinding.CertDetailBinding;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cannot cancel when touch outside
 */
public class SslCertDialog extends androidx.fragment.app.DialogFragment implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private final Logger logger = LoggerFactory.getLogger("ST-SSLCertAlertDialog");
    private CertDetailBinding binding;

    /**
     * Each setter returns this so calls can be chained and ended with newDialog. When the dialog
     * is built, literal text takes priority over the matching resource id, and an id of 0 means no
     * title or no button.
     */
    public static class CertData implements Serializable {
        private int titleRes;
        private String message;
        private String title;
        private int positiveRes;
        private String positiveText;
        private int negativeRes;
        private String negativeText;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        /**
         * Spinner positions map directly onto these indexes, and index 0 is the one shown first.
         */
        private X509Certificate[] certificates;
        private boolean hideDetails;

        public CertData setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public CertData setMessage(String message) {
            this.message = message;
            return this;
        }

        public CertData setPositiveRes(int positiveRes) {
            this.positiveRes = positiveRes;
            return this;
        }

        public CertData setNegativeRes(int negativeRes) {
            this.negativeRes = negativeRes;
            return this;
        }

        public CertData setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CertData setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        public CertData setHideDetails(boolean hideDetails) {
            this.hideDetails = hideDetails;
            return this;
        }

        /**
         * Stores this object under "DATA", the key getCertData reads back.
         */
        public SslCertDialog newDialog() {
            SslCertDialog dialog = new SslCertDialog();
            Bundle args = new Bundle();
            args.putSerializable("DATA", this);
            dialog.setArguments(args);
            return dialog;
        }

    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    private CertData getCertData() {
        Bundle args = getArguments();
        if (args != null) {
            return (CertData) args.getSerializable("DATA");
        }
        // Null when no arguments were set; onCreate skips its setup in that case.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.ssl_cert_dialog, null);
        // Bound to the same view that is passed to setView, so text set through the binding
        // appears in the dialog.
        binding = CertDetailBinding.bind(view);

        CertData data = getCertData();
        bindView(view, data);
        androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(data.cancelable);
        // A literal title wins over titleRes; with neither set, the dialog has no title.
        if (data.title != null) {
            ad.setTitle(data.title);
        } else if (data.titleRes != 0) {
            ad.setTitle(data.titleRes);
        }
        // Both buttons use this fragment as their listener, so onClick below decides which outside
        // listener runs.
        if (data.negativeText != null) {
            ad.setNegativeButton(data.negativeText, this);
        } else if (data.negativeRes != 0){
            ad.setNegativeButton(data.negativeRes, this);
        }
        if (data.positiveText != null)
            ad.setPositiveButton(data.positiveText, this);
        else if (data.positiveRes != 0)
            ad.setPositiveButton(data.positiveRes, this);
        androidx.appcompat.app.AlertDialog d = ad.create();
        d.setCanceledOnTouchOutside(data.canceledOnTouchOutside);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CertData data = getCertData();
        if (data != null) {
            // The fragment-level flag controls back-press and outside-touch cancellation of the
            // shown dialog, matching the builder's setCancelable in onCreateDialog.
            setCancelable(data.cancelable);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value, such as the neutral one, is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (positiveListener != null)
                    positiveListener.onClick(dialog, which);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (negativeListener != null)
                    negativeListener.onClick(dialog, which);
                break;
        }
    }

    private void bindView(View view, CertData certData) {
        binding.ignoreText.setVisibility(certData.hideDetails ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(certData.message)) {
            binding.error.setText(certData.message);
        }

        // With no certificates the detail link is hidden and nothing else is bound, so the spinner
        // and detail layout keep their state from the layout file.
        if (certData.certificates == null || certData.certificates.length == 0) {
            binding.showDetail.setVisibility(View.GONE);
            return;
        }
        // The link reveals the detail layout and the spinner and then hides itself, so it can be
        // used once per dialog.
        binding.showDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.detailLayout.setVisibility(View.VISIBLE);
                binding.certSpinner.setVisibility(View.VISIBLE);
                binding.showDetail.setVisibility(View.GONE);
            }
        });
        ViewUtils.styleAsLink(binding.showDetail);

        showCertChain(certData.certificates);
        // The first certificate is filled in up front, so the details are ready before the user
        // picks from the spinner.
        showCertificate(certData.certificates[0]);
    }

    private void showCertChain(final X509Certificate[] certificates) {
        List<String> certNames = new ArrayList<>();
        for (X509Certificate certificate : certificates) {
            SslCertificate sslCert = new SslCertificate(certificate);
            // The common name is preferred; when it is empty the full distinguished name from
            // getUName is used instead. Either way each certificate adds exactly one entry, so
            // spinner positions line up with the array.
            if (!TextUtils.isEmpty(sslCert.getIssuedTo().getCName())) {
                certNames.add(sslCert.getIssuedTo().getCName());
            } else {
                certNames.add(sslCert.getIssuedTo().getUName());
            }
        }

        ArrayAdapter<String> certSpinnerAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, certNames);
        certSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.certSpinner.setAdapter(certSpinnerAdapter);
        binding.certSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is a valid index here because certNames was built in the
                // same order as certificates.
                X509Certificate cert = certificates[i];
                showCertificate(cert);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void showCertificate(X509Certificate cert) {
        SslCertificate sslCert = new SslCertificate(cert);
        String issuedTo = sslCert.getIssuedTo().getCName();
        // BigInteger.toByteArray is two's complement, so a serial whose top bit is set gains a
        // leading zero byte: 255 becomes {0x00, 0xFF} and prints as "00:FF".
        String serialNumber = toHex(cert.getSerialNumber().toByteArray(), ':');
        String issuedBy = sslCert.getIssuedBy().getCName();

        // Both dates are formatted day first, as dd/MM/yyyy, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String issuedOn = sdf.format(sslCert.getValidNotBeforeDate());
        String expiresOn = sdf.format(sslCert.getValidNotAfterDate());

        // If the security provider does not know one of these algorithm names, getDigest returns
        // an empty string and that fingerprint shows blank.
        String sha256 = getDigest(cert, "SHA256");
        String sha1 = getDigest(cert, "SHA1");

        binding.issuedTo.setText(issuedTo);
        binding.serialNumber.setText(serialNumber);
        binding.issuedBy.setText(issuedBy);
        binding.issuedOn.setText(issuedOn);
        binding.expiresOn.setText(expiresOn);
        binding.fingerprintSha256.setText(sha256);
        binding.fingerprintSha1.setText(sha1);
    }

    /**
     * Each byte becomes two uppercase hex digits, with sep between bytes but not after the last:
     * {0x0A, 0xFF} with ':' gives "0A:FF", and an empty array gives an empty string.
     */
    private static String toHex(byte[] bytes, char sep) {
        StringBuilder builder = new StringBuilder();
        for(int i=0; i< bytes.length; ++i) {
            builder.append(String.format("%02X", bytes[i]));
            if (i != bytes.length -1)
                builder.append(sep);
        }
        return builder.toString();
    }

    /**
     * Hashes the DER encoding of the whole certificate and returns the digest as space-separated
     * hex, so a SHA-1 result gives 20 pairs. A null certificate, an encoding failure or an unknown
     * algorithm all yield an empty string.
     */
    private static String getDigest(X509Certificate cert, String algorithm) {
        if (cert == null)
            return "";
        try {
            byte[] data = cert.getEncoded();
            //get the hash digest
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            return toHex(md.digest(), ' ');
        } catch (CertificateEncodingException|NoSuchAlgorithmException ex) {
        }
        return "";
    }
}
