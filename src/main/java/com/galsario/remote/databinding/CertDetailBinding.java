/*
 * Wraps an already built view tree whose root is a LinearLayout and exposes twelve of its children
 * as typed fields: one Spinner, one ScrollView and ten TextViews. It offers only bind, so the
 * caller must obtain the root view first. bind checks each ID in a fixed alphabetical order and
 * builds the binding only if every one is found. Otherwise it throws, naming the first absent ID.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

/**
 * The constructor is private, so an instance exists only after bind has found all twelve children.
 */
public final class CertDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner certSpinner;

  /**
   * This ScrollView is a descendant of the root, not the root itself. Only the root is cast, to
   * LinearLayout.
   */
  @NonNull
  public final ScrollView detailLayout;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView expiresOn;

  @NonNull
  public final TextView fingerprintSha1;

  @NonNull
  public final TextView fingerprintSha256;

  @NonNull
  public final TextView ignoreText;

  @NonNull
  public final TextView issuedBy;

  @NonNull
  public final TextView issuedOn;

  @NonNull
  public final TextView issuedTo;

  @NonNull
  public final TextView serialNumber;

  @NonNull
  public final TextView showDetail;

  private CertDetailBinding(@NonNull LinearLayout rootView, @NonNull Spinner certSpinner,
      @NonNull ScrollView detailLayout, @NonNull TextView error, @NonNull TextView expiresOn,
      @NonNull TextView fingerprintSha1, @NonNull TextView fingerprintSha256,
      @NonNull TextView ignoreText, @NonNull TextView issuedBy, @NonNull TextView issuedOn,
      @NonNull TextView issuedTo, @NonNull TextView serialNumber, @NonNull TextView showDetail) {
    this.rootView = rootView;
    this.certSpinner = certSpinner;
    this.detailLayout = detailLayout;
    this.error = error;
    this.expiresOn = expiresOn;
    this.fingerprintSha1 = fingerprintSha1;
    this.fingerprintSha256 = fingerprintSha256;
    this.ignoreText = ignoreText;
    this.issuedBy = issuedBy;
    this.issuedOn = issuedOn;
    this.issuedTo = issuedTo;
    this.serialNumber = serialNumber;
    this.showDetail = showDetail;
  }

  @NonNull
  public static CertDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.cert_spinner;
      // A view with this ID but of another type throws ClassCastException at this assignment,
      // before any later ID is checked.
      Spinner certSpinner = rootView.findViewById(id);
      if (certSpinner == null) {
        break missingId;
      }

      id = R.id.detail_layout;
      ScrollView detailLayout = rootView.findViewById(id);
      if (detailLayout == null) {
        break missingId;
      }

      // Every lookup searches the whole subtree under rootView, so these views may sit at any
      // depth, including inside detailLayout.
      id = R.id.error;
      TextView error = rootView.findViewById(id);
      if (error == null) {
        break missingId;
      }

      id = R.id.expires_on;
      TextView expiresOn = rootView.findViewById(id);
      if (expiresOn == null) {
        break missingId;
      }

      id = R.id.fingerprint_sha1;
      TextView fingerprintSha1 = rootView.findViewById(id);
      if (fingerprintSha1 == null) {
        break missingId;
      }

      id = R.id.fingerprint_sha256;
      TextView fingerprintSha256 = rootView.findViewById(id);
      if (fingerprintSha256 == null) {
        break missingId;
      }

      id = R.id.ignore_text;
      TextView ignoreText = rootView.findViewById(id);
      if (ignoreText == null) {
        break missingId;
      }

      id = R.id.issued_by;
      TextView issuedBy = rootView.findViewById(id);
      if (issuedBy == null) {
        break missingId;
      }

      id = R.id.issued_on;
      TextView issuedOn = rootView.findViewById(id);
      if (issuedOn == null) {
        break missingId;
      }

      id = R.id.issued_to;
      TextView issuedTo = rootView.findViewById(id);
      if (issuedTo == null) {
        break missingId;
      }

      id = R.id.serial_number;
      TextView serialNumber = rootView.findViewById(id);
      if (serialNumber == null) {
        break missingId;
      }

      id = R.id.show_detail;
      TextView showDetail = rootView.findViewById(id);
      if (showDetail == null) {
        break missingId;
      }

      // The root is cast last, so a missing child is reported before a wrong root type would be.
      return new CertDetailBinding((LinearLayout) rootView, certSpinner, detailLayout, error,
          expiresOn, fingerprintSha1, fingerprintSha256, ignoreText, issuedBy, issuedOn, issuedTo,
          serialNumber, showDetail);
    }
    // id is still set from the failing lookup. For example, it is R.id.issued_on when that view
    // alone is absent, and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
