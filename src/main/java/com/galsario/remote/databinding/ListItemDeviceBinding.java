/*
 * Binds one row view that is already inflated. The row holds title, device name, logged-in user
 * and session time texts, an icon button, a disconnect button and a selection checkbox. bind is
 * the only way to get an instance. It casts the root, resolves seven children by id, and returns a
 * binding holding all of them or throws naming the first missing id.
 */
package com.galsario.remote.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsario.remote.enterprise.R;

public final class ListItemDeviceBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes the root itself instead of looking
   * this up by id.
   */
  @NonNull
  public final LinearLayout itemContainer;

  @NonNull
  public final ImageButton disconnectButton;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final ImageButton itemIcon;

  @NonNull
  public final TextView loggedInUser;

  @NonNull
  public final CheckBox selectCheckBox;

  @NonNull
  public final TextView sessionTime;

  @NonNull
  public final TextView title;

  private ListItemDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemContainer, @NonNull ImageButton disconnectButton,
      @NonNull TextView deviceName, @NonNull ImageButton itemIcon, @NonNull TextView loggedInUser,
      @NonNull CheckBox selectCheckBox, @NonNull TextView sessionTime, @NonNull TextView title) {
    this.rootView = rootView;
    this.itemContainer = itemContainer;
    this.disconnectButton = disconnectButton;
    this.deviceName = deviceName;
    this.itemIcon = itemIcon;
    this.loggedInUser = loggedInUser;
    this.selectCheckBox = selectCheckBox;
    this.sessionTime = sessionTime;
    this.title = title;
  }

  /**
   * The root is cast to LinearLayout before any lookup. A root of any other type therefore throws
   * ClassCastException before a missing child could be reported.
   */
  @NonNull
  public static ListItemDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    LinearLayout itemContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      // Checks run disconnect_btn, item_device_name, item_icon, item_logged_in_user,
      // item_select_checkbox, item_session_time, item_title. If item_icon and item_title are both
      // absent, only item_icon is named.
      id = R.id.disconnect_btn;
      ImageButton disconnectButton = (ImageButton) rootView.findViewById(id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.item_device_name;
      TextView deviceName = (TextView) rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageButton itemIcon = (ImageButton) rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.item_logged_in_user;
      TextView loggedInUser = (TextView) rootView.findViewById(id);
      if (loggedInUser == null) {
        break missingId;
      }

      id = R.id.item_select_checkbox;
      CheckBox selectCheckBox = (CheckBox) rootView.findViewById(id);
      if (selectCheckBox == null) {
        break missingId;
      }

      id = R.id.item_session_time;
      TextView sessionTime = (TextView) rootView.findViewById(id);
      if (sessionTime == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ListItemDeviceBinding((LinearLayout) rootView, itemContainer, disconnectButton,
          deviceName, itemIcon, loggedInUser, selectCheckBox, sessionTime, title);
    }
    // Resolves the int id to its resource name, so the NullPointerException message ends in
    // id/item_title rather than a number. The exception is thrown directly, not from dereferencing
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
