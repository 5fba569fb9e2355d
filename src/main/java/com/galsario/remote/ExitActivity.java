/*
 * Shows a single non-cancelable logout dialog and, once the user confirms, restarts the login flow
 * through RemoteApp and closes itself. start packs a message and a clear flag into the intent
 * extras, onCreate reads them back, and the clear flag is passed on as restartLogin's first
 * argument.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.dialog.AlertDialogFragment;
import com.galsario.remote.enterprise.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitActivity extends AppCompatActivity {
  private static final Logger logger = LoggerFactory.getLogger("ST-Main");

  /**
   * Read from the clear extra; stays false when the intent has no extras.
   */
  private boolean clearData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Empty default used only when there are no extras; with extras but no message key, getString
    // returns null instead.
    String message = "";
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      message = bundle.getString("message");
      clearData = bundle.getBoolean("clear");
    }
    showExitDialog(message);
  }


  private void showExitDialog(String message) {
    FragmentManager fragmentManager = getSupportFragmentManager();

    // A dialog restored after recreation still carries the Exit tag, so returning here avoids
    // stacking a second one.
    DialogFragment alertDialog = (DialogFragment) fragmentManager.findFragmentByTag("Exit");
    if (alertDialog != null) {
      return;
    }

    alertDialog = new AlertDialogFragment.Builder()
            .setTitle(getString(R.string.oobe_logout_button))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ((RemoteApp) getApplicationContext()).restartLogin(clearData, false, false);
                finish();
              }
            })
            .setCancelable(false)
            .build();
    // show can throw once the fragment manager has saved its state; the error is only logged,
    // leaving the activity without a dialog.
    try {
      alertDialog.show(fragmentManager, "Exit");
    } catch (Exception e) {
      logger.error("show exitdialog error :\n", e);
    }
  }

  public static void start(Context context, String message, boolean clear) {
    Intent intent = new Intent(context, ExitActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("message", message);
    bundle.putBoolean("clear", clear);
    intent.putExtras(bundle);
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      logger.error("start ExitActivity error :\n", e);
    }
  }
}
