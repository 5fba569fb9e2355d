/*
 * Binds R.layout.feedback_layout, a LinearLayout root with nineteen children: one EditText, one
 * Button, one TextView, four RadioGroups and twelve RadioButtons. The RadioButtons come in four
 * sets of three with the prefixes ol, rc, ui and vq, and each set is bound alongside a RadioGroup
 * with the same prefix. inflate builds the tree, attaches it only on request, and hands the root
 * to bind. bind resolves every ID in order and returns the binding, or throws naming the first
 * absent ID.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * The constructor is private, so the only way to obtain an instance is bind, called directly or
 * through inflate.
 */
public final class FeedbackLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText moreInput;

  /**
   * Fields are grouped by prefix, but binding only checks IDs. Whether these buttons sit inside
   * olRadiogroup is decided by the layout, not here.
   */
  @NonNull
  public final RadioButton olFair;

  @NonNull
  public final RadioButton olGood;

  @NonNull
  public final RadioButton olNotGood;

  @NonNull
  public final RadioGroup olRadiogroup;

  @NonNull
  public final RadioButton rcFair;

  @NonNull
  public final RadioButton rcGood;

  @NonNull
  public final RadioButton rcNotGood;

  @NonNull
  public final RadioGroup rcRadiogroup;

  @NonNull
  public final Button send;

  @NonNull
  public final RadioButton uiFair;

  @NonNull
  public final RadioButton uiGood;

  @NonNull
  public final RadioButton uiNotGood;

  @NonNull
  public final RadioGroup uiRadiogroup;

  @NonNull
  public final TextView useBeta;

  @NonNull
  public final RadioButton vqFair;

  @NonNull
  public final RadioButton vqGood;

  @NonNull
  public final RadioButton vqNotGood;

  @NonNull
  public final RadioGroup vqRadiogroup;

  /**
   * Parameter order follows the lookup order in bind, which is alphabetical by ID. Adding a view
   * means changing the fields, these parameters, the assignments and the lookups together.
   */
  private FeedbackLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText moreInput,
      @NonNull RadioButton olFair, @NonNull RadioButton olGood, @NonNull RadioButton olNotGood,
      @NonNull RadioGroup olRadiogroup, @NonNull RadioButton rcFair, @NonNull RadioButton rcGood,
      @NonNull RadioButton rcNotGood, @NonNull RadioGroup rcRadiogroup, @NonNull Button send,
      @NonNull RadioButton uiFair, @NonNull RadioButton uiGood, @NonNull RadioButton uiNotGood,
      @NonNull RadioGroup uiRadiogroup, @NonNull TextView useBeta, @NonNull RadioButton vqFair,
      @NonNull RadioButton vqGood, @NonNull RadioButton vqNotGood,
      @NonNull RadioGroup vqRadiogroup) {
    this.rootView = rootView;
    this.moreInput = moreInput;
    this.olFair = olFair;
    this.olGood = olGood;
    this.olNotGood = olNotGood;
    this.olRadiogroup = olRadiogroup;
    this.rcFair = rcFair;
    this.rcGood = rcGood;
    this.rcNotGood = rcNotGood;
    this.rcRadiogroup = rcRadiogroup;
    this.send = send;
    this.uiFair = uiFair;
    this.uiGood = uiGood;
    this.uiNotGood = uiNotGood;
    this.uiRadiogroup = uiRadiogroup;
    this.useBeta = useBeta;
    this.vqFair = vqFair;
    this.vqGood = vqGood;
    this.vqNotGood = vqNotGood;
    this.vqRadiogroup = vqRadiogroup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root for the LinearLayout
    // cast in bind. Passing parent still gives that root layout parameters suited to it.
    View root = inflater.inflate(R.layout.feedback_layout, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.more_input;
      EditText moreInput = rootView.findViewById(id);
      if (moreInput == null) {
        break missingId;
      }

      id = R.id.ol_fair;
      // A type mismatch throws ClassCastException instead of taking the missing-view path. For
      // example, this happens if the view with ID ol_fair is a CheckBox.
      RadioButton olFair = rootView.findViewById(id);
      if (olFair == null) {
        break missingId;
      }

      id = R.id.ol_good;
      RadioButton olGood = rootView.findViewById(id);
      if (olGood == null) {
        break missingId;
      }

      id = R.id.ol_not_good;
      RadioButton olNotGood = rootView.findViewById(id);
      if (olNotGood == null) {
        break missingId;
      }

      id = R.id.ol_radiogroup;
      RadioGroup olRadiogroup = rootView.findViewById(id);
      if (olRadiogroup == null) {
        break missingId;
      }

      id = R.id.rc_fair;
      RadioButton rcFair = rootView.findViewById(id);
      if (rcFair == null) {
        break missingId;
      }

      id = R.id.rc_good;
      RadioButton rcGood = rootView.findViewById(id);
      if (rcGood == null) {
        break missingId;
      }

      id = R.id.rc_not_good;
      RadioButton rcNotGood = rootView.findViewById(id);
      if (rcNotGood == null) {
        break missingId;
      }

      id = R.id.rc_radiogroup;
      RadioGroup rcRadiogroup = rootView.findViewById(id);
      if (rcRadiogroup == null) {
        break missingId;
      }

      // If send and use_beta were both absent, the message would name send, because send is
      // checked first.
      id = R.id.send;
      Button send = rootView.findViewById(id);
      if (send == null) {
        break missingId;
      }

      id = R.id.ui_fair;
      RadioButton uiFair = rootView.findViewById(id);
      if (uiFair == null) {
        break missingId;
      }

      id = R.id.ui_good;
      RadioButton uiGood = rootView.findViewById(id);
      if (uiGood == null) {
        break missingId;
      }

      id = R.id.ui_not_good;
      RadioButton uiNotGood = rootView.findViewById(id);
      if (uiNotGood == null) {
        break missingId;
      }

      id = R.id.ui_radiogroup;
      RadioGroup uiRadiogroup = rootView.findViewById(id);
      if (uiRadiogroup == null) {
        break missingId;
      }

      id = R.id.use_beta;
      TextView useBeta = rootView.findViewById(id);
      if (useBeta == null) {
        break missingId;
      }

      id = R.id.vq_fair;
      RadioButton vqFair = rootView.findViewById(id);
      if (vqFair == null) {
        break missingId;
      }

      id = R.id.vq_good;
      RadioButton vqGood = rootView.findViewById(id);
      if (vqGood == null) {
        break missingId;
      }

      id = R.id.vq_not_good;
      RadioButton vqNotGood = rootView.findViewById(id);
      if (vqNotGood == null) {
        break missingId;
      }

      id = R.id.vq_radiogroup;
      RadioGroup vqRadiogroup = rootView.findViewById(id);
      if (vqRadiogroup == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed. The root is then cast to LinearLayout,
      // which throws ClassCastException for any other root type.
      return new FeedbackLayoutBinding((LinearLayout) rootView, moreInput, olFair, olGood,
          olNotGood, olRadiogroup, rcFair, rcGood, rcNotGood, rcRadiogroup, send, uiFair, uiGood,
          uiNotGood, uiRadiogroup, useBeta, vqFair, vqGood, vqNotGood, vqRadiogroup);
    }
    // Resolves the failing numeric ID to its resource name. The failure surfaces as
    // NullPointerException even though no null is dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
