/*
 * Binds R.layout.settings_galsario_account, whose root is a ScrollView, to twenty-three typed
 * child references. inflate builds the tree from that layout, adds it to the parent only when
 * asked, and hands the new root to bind. bind resolves each ID in alphabetical order, then casts
 * the root to ScrollView and calls the private constructor. A failed lookup ends the search at
 * once, and its ID is turned into a resource name for the thrown message, so later IDs are not
 * checked.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.enterprise.R;

/**
 * Typed handles to the children of R.layout.settings_galsario_account. Every field is set once by
 * bind and is never null, because bind throws rather than build a partial binding.
 */
public final class SettingsAccountBinding {
  /**
   * This is the ScrollView root returned by getRoot. bind's cast fails with ClassCastException for
   * any other root type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Bound from R.id.accountifo_link, so searching for the field name will not find the layout ID.
   * The same holds for accountInfoLinkLine.
   */
  @NonNull
  public final LinearLayout accountInfoLink;

  /**
   * Typed as plain View, so any view class with this ID is accepted without a type check.
   * gatewayLine, notificationHintLine and regionSectionLine are bound the same way.
   */
  @NonNull
  public final View accountInfoLinkLine;

  @NonNull
  public final LinearLayout aliasSection;

  @NonNull
  public final TextView aliasText;

  /**
   * Bound from R.id.clearall_osc_link. The view must be a Button, or the lookup throws
   * ClassCastException.
   */
  @NonNull
  public final Button clearAllOscLink;

  @NonNull
  public final LinearLayout emailSection;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final LinearLayout fragmentPanel;

  @NonNull
  public final LinearLayout gatewayLayout;

  @NonNull
  public final View gatewayLine;

  @NonNull
  public final TextView gatewayText;

  @NonNull
  public final LinearLayout notificationHint;

  @NonNull
  public final View notificationHintLine;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final TextView notificationMsg;

  @NonNull
  public final Button reconnectButton;

  /**
   * Bound from R.id.reconnect_progressBar, the only ID here with an uppercase letter. IDs are
   * case-sensitive, so the layout must use exactly that spelling.
   */
  @NonNull
  public final ProgressBar reconnectProgressBar;

  @NonNull
  public final LinearLayout reconnectSection;

  @NonNull
  public final LinearLayout regionSection;

  @NonNull
  public final View regionSectionLine;

  @NonNull
  public final TextView regionText;

  @NonNull
  public final Button signOutBtn;

  /**
   * Bound from R.id.title, which is checked last. A missing title is therefore reported only when
   * all twenty-two earlier IDs are present.
   */
  @NonNull
  public final TextView title;

  /**
   * Takes the root plus the twenty-three children in the same order that bind finds them. Adding a
   * view means adding a field, a parameter, an assignment and a lookup together.
   */
  private SettingsAccountBinding(@NonNull ScrollView rootView, @NonNull LinearLayout accountInfoLink,
      @NonNull View accountInfoLinkLine, @NonNull LinearLayout aliasSection,
      @NonNull TextView aliasText, @NonNull Button clearAllOscLink,
      @NonNull LinearLayout emailSection, @NonNull TextView emailText,
      @NonNull LinearLayout fragmentPanel, @NonNull LinearLayout gatewayLayout,
      @NonNull View gatewayLine, @NonNull TextView gatewayText, @NonNull LinearLayout notificationHint,
      @NonNull View notificationHintLine, @NonNull ImageView notificationIcon,
      @NonNull TextView notificationMsg, @NonNull Button reconnectButton,
      @NonNull ProgressBar reconnectProgressBar, @NonNull LinearLayout reconnectSection,
      @NonNull LinearLayout regionSection, @NonNull View regionSectionLine,
      @NonNull TextView regionText, @NonNull Button signOutBtn, @NonNull TextView title) {
    this.rootView = rootView;
    this.accountInfoLink = accountInfoLink;
    this.accountInfoLinkLine = accountInfoLinkLine;
    this.aliasSection = aliasSection;
    this.aliasText = aliasText;
    this.clearAllOscLink = clearAllOscLink;
    this.emailSection = emailSection;
    this.emailText = emailText;
    this.fragmentPanel = fragmentPanel;
    this.gatewayLayout = gatewayLayout;
    this.gatewayLine = gatewayLine;
    this.gatewayText = gatewayText;
    this.notificationHint = notificationHint;
    this.notificationHintLine = notificationHintLine;
    this.notificationIcon = notificationIcon;
    this.notificationMsg = notificationMsg;
    this.reconnectButton = reconnectButton;
    this.reconnectProgressBar = reconnectProgressBar;
    this.reconnectSection = reconnectSection;
    this.regionSection = regionSection;
    this.regionSectionLine = regionSectionLine;
    this.regionText = regionText;
    this.signOutBtn = signOutBtn;
    this.title = title;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the ScrollView root itself rather than the
    // parent. The parent is still passed so that the root gets layout parameters for it.
    View root = inflater.inflate(R.layout.settings_galsario_account, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true with a null parent throws NullPointerException at this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAccountBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Example: if notification_icon and region_text are both absent, the search stops at
    // notification_icon. id then holds R.id.notification_icon, and region_text is never checked.
    missingId: {
      id = R.id.accountifo_link;
      LinearLayout accountInfoLink = rootView.findViewById(id);
      if (accountInfoLink == null) {
        break missingId;
      }

      id = R.id.accountifo_link_line;
      // No type narrower than View is asked for, so this lookup fails only when the ID is absent.
      View accountInfoLinkLine = rootView.findViewById(id);
      if (accountInfoLinkLine == null) {
        break missingId;
      }

      id = R.id.alias_section;
      LinearLayout aliasSection = rootView.findViewById(id);
      if (aliasSection == null) {
        break missingId;
      }

      id = R.id.alias_text;
      TextView aliasText = rootView.findViewById(id);
      if (aliasText == null) {
        break missingId;
      }

      id = R.id.clearall_osc_link;
      Button clearAllOscLink = rootView.findViewById(id);
      if (clearAllOscLink == null) {
        break missingId;
      }

      id = R.id.email_section;
      LinearLayout emailSection = rootView.findViewById(id);
      if (emailSection == null) {
        break missingId;
      }

      id = R.id.email_text;
      TextView emailText = rootView.findViewById(id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.fragment_panel;
      LinearLayout fragmentPanel = rootView.findViewById(id);
      if (fragmentPanel == null) {
        break missingId;
      }

      id = R.id.gateway_layout;
      LinearLayout gatewayLayout = rootView.findViewById(id);
      if (gatewayLayout == null) {
        break missingId;
      }

      id = R.id.gateway_line;
      View gatewayLine = rootView.findViewById(id);
      if (gatewayLine == null) {
        break missingId;
      }

      id = R.id.gateway_text;
      TextView gatewayText = rootView.findViewById(id);
      if (gatewayText == null) {
        break missingId;
      }

      id = R.id.notification_hint;
      LinearLayout notificationHint = rootView.findViewById(id);
      if (notificationHint == null) {
        break missingId;
      }

      id = R.id.notification_hint_line;
      View notificationHintLine = rootView.findViewById(id);
      if (notificationHintLine == null) {
        break missingId;
      }

      id = R.id.notification_icon;
      ImageView notificationIcon = rootView.findViewById(id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notification_msg;
      TextView notificationMsg = rootView.findViewById(id);
      if (notificationMsg == null) {
        break missingId;
      }

      id = R.id.reconnect_button;
      Button reconnectButton = rootView.findViewById(id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.reconnect_progressBar;
      ProgressBar reconnectProgressBar = rootView.findViewById(id);
      if (reconnectProgressBar == null) {
        break missingId;
      }

      id = R.id.reconnect_section;
      LinearLayout reconnectSection = rootView.findViewById(id);
      if (reconnectSection == null) {
        break missingId;
      }

      id = R.id.region_section;
      LinearLayout regionSection = rootView.findViewById(id);
      if (regionSection == null) {
        break missingId;
      }

      id = R.id.region_section_line;
      View regionSectionLine = rootView.findViewById(id);
      if (regionSectionLine == null) {
        break missingId;
      }

      id = R.id.region_text;
      TextView regionText = rootView.findViewById(id);
      if (regionText == null) {
        break missingId;
      }

      id = R.id.sign_out_btn;
      Button signOutBtn = rootView.findViewById(id);
      if (signOutBtn == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Runs only after all twenty-three lookups succeed. The root cast comes after them, so a
      // missing child is reported before a wrong root type.
      return new SettingsAccountBinding((ScrollView) rootView, accountInfoLink, accountInfoLinkLine,
          aliasSection, aliasText, clearAllOscLink, emailSection, emailText, fragmentPanel,
          gatewayLayout, gatewayLine, gatewayText, notificationHint, notificationHintLine,
          notificationIcon, notificationMsg, reconnectButton, reconnectProgressBar,
          reconnectSection, regionSection, regionSectionLine, regionText, signOutBtn, title);
    }
    // getResourceName gives the ID's full resource name for the message. The failure is thrown as
    // NullPointerException, not as a layout-specific exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
