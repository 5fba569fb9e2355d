/*
 * Gives typed, non-null access to the views of the fragment_main_remote_detail layout, whose root
 * must be a LinearLayout. inflate builds the view tree from that layout, optionally adds it to a
 * parent, and hands it to bind; bind can also be called directly on an existing tree. bind
 * resolves each required view by ID in a fixed order, stops at the first one that is absent, and
 * throws with that view's resource name. Only when every view is found does it call the private
 * constructor, which stores the references. The root is kept private and read through getRoot.
 */
package com.galsario.remote.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.galsario.remote.enterprise.R;

public final class RemoteDetailBinding {
    /**
     * Root of the bound tree: the same object bind received, cast to LinearLayout. It is private,
     * so callers reach it only through getRoot.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Each public field below holds the view bind found under the matching R.id constant, for
     * example accountNameTitle from R.id.account_name_title. The declared type is the class that
     * view must have. The fields are final, so a binding never points at a different view after
     * construction.
     */
    @NonNull
    public final TextView accountNameTitle;

    @NonNull
    public final TextView accountNameTxt;

    /**
     * clearCredentialsAction, deleteAction, normalRebootAction, restartSrsAction and
     * safeRebootAction each come with an ImageView and a TextView whose IDs add _img and _txt to
     * the container's own ID.
     */
    @NonNull
    public final ConstraintLayout clearCredentialsAction;

    @NonNull
    public final ImageView clearCredentialsActionImg;

    @NonNull
    public final TextView clearCredentialsActionTxt;

    @NonNull
    public final ConstraintLayout deleteAction;

    @NonNull
    public final ImageView deleteActionImg;

    @NonNull
    public final TextView deleteActionTxt;

    @NonNull
    public final ConstraintLayout detailCollapseLayout;

    @NonNull
    public final TextView deviceNameTitle;

    @NonNull
    public final TextView deviceNameTxt;

    /**
     * Bound as android.widget.Button. An ImageButton would not fit this type, since ImageButton
     * extends ImageView, not Button.
     */
    @NonNull
    public final Button disconnectBtn;

    @NonNull
    public final View dividerLine;

    /**
     * ImageButton extends ImageView, so this field also offers the image API. A plain Button under
     * R.id.expand_btn fails the cast in bind.
     */
    @NonNull
    public final ImageButton expandBtn;

    @NonNull
    public final TextView groupNameTitle;

    @NonNull
    public final TextView groupNameTxt;

    @NonNull
    public final ConstraintLayout headerConstraintLayout;

    /**
     * The view under R.id.header_coordinator_layout must be the androidx CoordinatorLayout or a
     * subclass; anything else makes bind fail with ClassCastException.
     */
    @NonNull
    public final CoordinatorLayout headerCoordinatorLayout;

    @NonNull
    public final TextView historyTitle;

    @NonNull
    public final TextView lastSessionTxt;

    @NonNull
    public final TextView logonUserTitle;

    @NonNull
    public final TextView logonUserTxt;

    @NonNull
    public final TextView nameTxt;

    @NonNull
    public final ConstraintLayout normalRebootAction;

    @NonNull
    public final ImageView normalRebootActionImg;

    @NonNull
    public final TextView normalRebootActionTxt;

    /**
     * Declared as TextView, so an EditText, which extends TextView, also binds here, but only the
     * TextView API is reachable without a further cast.
     */
    @NonNull
    public final TextView noteEdit;

    @NonNull
    public final TextView osVersion;

    @NonNull
    public final TextView osVersionTitle;

    /**
     * The lookup result is only cast to ProgressBar, so a ProgressBar subclass also satisfies this
     * field.
     */
    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final ImageButton renameBtn;

    @NonNull
    public final ImageView resolutionImage;

    @NonNull
    public final ConstraintLayout resolutionItemLayout;

    /**
     * The view under R.id.resolution_spinner must be a Spinner or a subclass of it.
     */
    @NonNull
    public final Spinner resolutionSpinner;

    @NonNull
    public final TextView resolutionTextview;

    @NonNull
    public final ConstraintLayout restartSrsAction;

    @NonNull
    public final ImageView restartSrsActionImg;

    @NonNull
    public final TextView restartSrsActionTxt;

    @NonNull
    public final ConstraintLayout safeRebootAction;

    @NonNull
    public final ImageView safeRebootActionImg;

    @NonNull
    public final TextView safeRebootActionTxt;

    @NonNull
    public final TextView srsAddressTitle;

    @NonNull
    public final TextView srsAddressTxt;

    @NonNull
    public final ImageView srsLogo;

    @NonNull
    public final TextView srsVersionTitle;

    @NonNull
    public final TextView srsVersionTxt;

    @NonNull
    public final TextView statusTitle;

    @NonNull
    public final TextView statusTxt;

    @NonNull
    public final TextView userActivityInfo;

    @NonNull
    public final TextView userActivityTitle;

    @NonNull
    public final Button wakeupBtn;

    /**
     * Private and only called from bind after every lookup has succeeded, so no field can hold
     * null. The parameter order must match the argument list in bind: many neighbours share the
     * type TextView, so a swap would still compile but bind the wrong views.
     */
    private RemoteDetailBinding(@NonNull LinearLayout rootLayout,
            @NonNull TextView accountNameTitle,
            @NonNull TextView accountNameTxt,
            @NonNull ConstraintLayout clearCredentialsAction,
            @NonNull ImageView clearCredentialsActionImg,
            @NonNull TextView clearCredentialsActionTxt,
            @NonNull ConstraintLayout deleteAction,
            @NonNull ImageView deleteActionImg,
            @NonNull TextView deleteActionTxt,
            @NonNull ConstraintLayout detailCollapseLayout,
            @NonNull TextView deviceNameTitle,
            @NonNull TextView deviceNameTxt,
            @NonNull Button disconnectBtn,
            @NonNull View dividerLine,
            @NonNull ImageButton expandBtn,
            @NonNull TextView groupNameTitle,
            @NonNull TextView groupNameTxt,
            @NonNull ConstraintLayout headerConstraintLayout,
            @NonNull CoordinatorLayout headerCoordinatorLayout,
            @NonNull TextView historyTitle,
            @NonNull TextView lastSessionTxt,
            @NonNull TextView logonUserTitle,
            @NonNull TextView logonUserTxt,
            @NonNull TextView nameTxt,
            @NonNull ConstraintLayout normalRebootAction,
            @NonNull ImageView normalRebootActionImg,
            @NonNull TextView normalRebootActionTxt,
            @NonNull TextView noteEdit,
            @NonNull TextView osVersion,
            @NonNull TextView osVersionTitle,
            @NonNull ProgressBar progress,
            @NonNull ImageButton renameBtn,
            @NonNull ImageView resolutionImage,
            @NonNull ConstraintLayout resolutionItemLayout,
            @NonNull Spinner resolutionSpinner,
            @NonNull TextView resolutionTextview,
            @NonNull ConstraintLayout restartSrsAction,
            @NonNull ImageView restartSrsActionImg,
            @NonNull TextView restartSrsActionTxt,
            @NonNull ConstraintLayout safeRebootAction,
            @NonNull ImageView safeRebootActionImg,
            @NonNull TextView safeRebootActionTxt,
            @NonNull TextView srsAddressTitle,
            @NonNull TextView srsAddressTxt,
            @NonNull ImageView srsLogo,
            @NonNull TextView srsVersionTitle,
            @NonNull TextView srsVersionTxt,
            @NonNull TextView statusTitle,
            @NonNull TextView statusTxt,
            @NonNull TextView userActivityInfo,
            @NonNull TextView userActivityTitle,
            @NonNull Button wakeupBtn) {
        this.rootLayout = rootLayout;
        this.accountNameTitle = accountNameTitle;
        this.accountNameTxt = accountNameTxt;
        this.clearCredentialsAction = clearCredentialsAction;
        this.clearCredentialsActionImg = clearCredentialsActionImg;
        this.clearCredentialsActionTxt = clearCredentialsActionTxt;
        this.deleteAction = deleteAction;
        this.deleteActionImg = deleteActionImg;
        this.deleteActionTxt = deleteActionTxt;
        this.detailCollapseLayout = detailCollapseLayout;
        this.deviceNameTitle = deviceNameTitle;
        this.deviceNameTxt = deviceNameTxt;
        this.disconnectBtn = disconnectBtn;
        this.dividerLine = dividerLine;
        this.expandBtn = expandBtn;
        this.groupNameTitle = groupNameTitle;
        this.groupNameTxt = groupNameTxt;
        this.headerConstraintLayout = headerConstraintLayout;
        this.headerCoordinatorLayout = headerCoordinatorLayout;
        this.historyTitle = historyTitle;
        this.lastSessionTxt = lastSessionTxt;
        this.logonUserTitle = logonUserTitle;
        this.logonUserTxt = logonUserTxt;
        this.nameTxt = nameTxt;
        this.normalRebootAction = normalRebootAction;
        this.normalRebootActionImg = normalRebootActionImg;
        this.normalRebootActionTxt = normalRebootActionTxt;
        this.noteEdit = noteEdit;
        this.osVersion = osVersion;
        this.osVersionTitle = osVersionTitle;
        this.progress = progress;
        this.renameBtn = renameBtn;
        this.resolutionImage = resolutionImage;
        this.resolutionItemLayout = resolutionItemLayout;
        this.resolutionSpinner = resolutionSpinner;
        this.resolutionTextview = resolutionTextview;
        this.restartSrsAction = restartSrsAction;
        this.restartSrsActionImg = restartSrsActionImg;
        this.restartSrsActionTxt = restartSrsActionTxt;
        this.safeRebootAction = safeRebootAction;
        this.safeRebootActionImg = safeRebootActionImg;
        this.safeRebootActionTxt = safeRebootActionTxt;
        this.srsAddressTitle = srsAddressTitle;
        this.srsAddressTxt = srsAddressTxt;
        this.srsLogo = srsLogo;
        this.srsVersionTitle = srsVersionTitle;
        this.srsVersionTxt = srsVersionTxt;
        this.statusTitle = statusTitle;
        this.statusTxt = statusTxt;
        this.userActivityInfo = userActivityInfo;
        this.userActivityTitle = userActivityTitle;
        this.wakeupBtn = wakeupBtn;
    }

    /**
     * Returns the LinearLayout that bind was given. After inflate, this is the inflated layout's
     * own root, never the parent, even when attachToParent is true.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflate a view hierarchy from the specified {@code parent} and optionally attach it to
     * the parent.
     */
    @NonNull
    public static RemoteDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when attaching. LayoutInflater then returns the
        // inflated root itself rather than parent, which is what bind needs, while a non-null
        // parent still supplies the layout params for that root.
        View root = inflater.inflate(R.layout.fragment_main_remote_detail, parent, false);
        // Attaching is done by hand instead. parent must be non-null on this path, or addView
        // throws NullPointerException.
        if (attachToParent) {
            // addView appends the root as the parent's last child, keeping the layout params that
            // inflate generated from parent.
            parent.addView(root);
        }
        // Binding the inflated root fails at once, with a named ID, if the layout file lacks any
        // required view.
        return bind(root);
    }

    /**
     * Accepts any view whose tree has all the required IDs, including a tree inflated elsewhere. A
     * null rootView fails with NullPointerException at the first findViewById.
     */
    @NonNull
    public static RemoteDetailBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be named in the exception.
        int id;
        // Labeled block: every failed lookup breaks out to the throw below with id still set. The
        // only normal exit is the return at the end of the block, so the code after it runs only
        // on a miss.
        missingId: {
            // Lookups run in a fixed order and stop at the first miss, so only one ID is ever
            // reported. If both account_name_title and wakeup_btn were absent, the message would
            // name account_name_title.
            id = R.id.account_name_title;
            // findViewById searches rootView and its descendants and returns the first match. Its
            // generic result is cast to TextView on assignment, so a view of another class under
            // this ID throws ClassCastException here instead of reaching the named-ID message.
            TextView accountNameTitle = rootView.findViewById(id);
            if (accountNameTitle == null) {
                break missingId;
            }

            id = R.id.account_name_txt;
            TextView accountNameTxt = rootView.findViewById(id);
            if (accountNameTxt == null) {
                break missingId;
            }

            // Views of one action group are looked up one after another, container first, so a
            // missing _img view is reported only when its container exists.
            id = R.id.clear_credentials_action;
            ConstraintLayout clearCredentialsAction = rootView.findViewById(id);
            if (clearCredentialsAction == null) {
                break missingId;
            }

            id = R.id.clear_credentials_action_img;
            ImageView clearCredentialsActionImg = rootView.findViewById(id);
            if (clearCredentialsActionImg == null) {
                break missingId;
            }

            id = R.id.clear_credentials_action_txt;
            TextView clearCredentialsActionTxt = rootView.findViewById(id);
            if (clearCredentialsActionTxt == null) {
                break missingId;
            }

            id = R.id.delete_action;
            ConstraintLayout deleteAction = rootView.findViewById(id);
            if (deleteAction == null) {
                break missingId;
            }

            id = R.id.delete_action_img;
            ImageView deleteActionImg = rootView.findViewById(id);
            if (deleteActionImg == null) {
                break missingId;
            }

            id = R.id.delete_action_txt;
            TextView deleteActionTxt = rootView.findViewById(id);
            if (deleteActionTxt == null) {
                break missingId;
            }

            // findViewById also finds hidden or gone views, so this lookup succeeds whatever the
            // layout's visibility state is.
            id = R.id.detail_collapse_layout;
            ConstraintLayout detailCollapseLayout = rootView.findViewById(id);
            if (detailCollapseLayout == null) {
                break missingId;
            }

            id = R.id.device_name_title;
            TextView deviceNameTitle = rootView.findViewById(id);
            if (deviceNameTitle == null) {
                break missingId;
            }

            id = R.id.device_name_txt;
            TextView deviceNameTxt = rootView.findViewById(id);
            if (deviceNameTxt == null) {
                break missingId;
            }

            id = R.id.disconnect_btn;
            Button disconnectBtn = rootView.findViewById(id);
            if (disconnectBtn == null) {
                break missingId;
            }

            id = R.id.divider_line;
            // The result stays a plain View, so a view of any class under R.id.divider_line
            // passes, and this lookup can fail only by returning null, never by a cast.
            View dividerLine = rootView.findViewById(id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.expand_btn;
            ImageButton expandBtn = rootView.findViewById(id);
            if (expandBtn == null) {
                break missingId;
            }

            id = R.id.group_name_title;
            TextView groupNameTitle = rootView.findViewById(id);
            if (groupNameTitle == null) {
                break missingId;
            }

            id = R.id.group_name_txt;
            TextView groupNameTxt = rootView.findViewById(id);
            if (groupNameTxt == null) {
                break missingId;
            }

            id = R.id.header_constraint_layout;
            ConstraintLayout headerConstraintLayout = rootView.findViewById(id);
            if (headerConstraintLayout == null) {
                break missingId;
            }

            id = R.id.header_coordinator_layout;
            CoordinatorLayout headerCoordinatorLayout = rootView.findViewById(id);
            if (headerCoordinatorLayout == null) {
                break missingId;
            }

            id = R.id.history_title;
            TextView historyTitle = rootView.findViewById(id);
            if (historyTitle == null) {
                break missingId;
            }

            // Each lookup walks the tree again from rootView, so bind costs one search per
            // required ID. The returned binding holds the results, so later code need not search
            // again.
            id = R.id.last_session_txt;
            TextView lastSessionTxt = rootView.findViewById(id);
            if (lastSessionTxt == null) {
                break missingId;
            }

            id = R.id.logon_user_title;
            TextView logonUserTitle = rootView.findViewById(id);
            if (logonUserTitle == null) {
                break missingId;
            }

            id = R.id.logon_user_txt;
            TextView logonUserTxt = rootView.findViewById(id);
            if (logonUserTxt == null) {
                break missingId;
            }

            // Duplicate IDs in the tree are not rejected. If two views share name_txt, the first
            // one the search finds is bound and the other is ignored.
            id = R.id.name_txt;
            TextView nameTxt = rootView.findViewById(id);
            if (nameTxt == null) {
                break missingId;
            }

            id = R.id.normal_reboot_action;
            ConstraintLayout normalRebootAction = rootView.findViewById(id);
            if (normalRebootAction == null) {
                break missingId;
            }

            id = R.id.normal_reboot_action_img;
            ImageView normalRebootActionImg = rootView.findViewById(id);
            if (normalRebootActionImg == null) {
                break missingId;
            }

            id = R.id.normal_reboot_action_txt;
            TextView normalRebootActionTxt = rootView.findViewById(id);
            if (normalRebootActionTxt == null) {
                break missingId;
            }

            id = R.id.note_edit;
            TextView noteEdit = rootView.findViewById(id);
            if (noteEdit == null) {
                break missingId;
            }

            id = R.id.os_version;
            TextView osVersion = rootView.findViewById(id);
            if (osVersion == null) {
                break missingId;
            }

            id = R.id.os_version_title;
            TextView osVersionTitle = rootView.findViewById(id);
            if (osVersionTitle == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.rename_btn;
            ImageButton renameBtn = rootView.findViewById(id);
            if (renameBtn == null) {
                break missingId;
            }

            id = R.id.resolution_image;
            ImageView resolutionImage = rootView.findViewById(id);
            if (resolutionImage == null) {
                break missingId;
            }

            id = R.id.resolution_item_layout;
            ConstraintLayout resolutionItemLayout = rootView.findViewById(id);
            if (resolutionItemLayout == null) {
                break missingId;
            }

            id = R.id.resolution_spinner;
            // Binding only stores the reference, so the Spinner's adapter and selection stay as
            // the layout set them.
            Spinner resolutionSpinner = rootView.findViewById(id);
            if (resolutionSpinner == null) {
                break missingId;
            }

            id = R.id.resolution_textview;
            TextView resolutionTextview = rootView.findViewById(id);
            if (resolutionTextview == null) {
                break missingId;
            }

            id = R.id.restart_srs_action;
            ConstraintLayout restartSrsAction = rootView.findViewById(id);
            if (restartSrsAction == null) {
                break missingId;
            }

            id = R.id.restart_srs_action_img;
            ImageView restartSrsActionImg = rootView.findViewById(id);
            if (restartSrsActionImg == null) {
                break missingId;
            }

            id = R.id.restart_srs_action_txt;
            TextView restartSrsActionTxt = rootView.findViewById(id);
            if (restartSrsActionTxt == null) {
                break missingId;
            }

            id = R.id.safe_reboot_action;
            ConstraintLayout safeRebootAction = rootView.findViewById(id);
            if (safeRebootAction == null) {
                break missingId;
            }

            id = R.id.safe_reboot_action_img;
            ImageView safeRebootActionImg = rootView.findViewById(id);
            if (safeRebootActionImg == null) {
                break missingId;
            }

            id = R.id.safe_reboot_action_txt;
            TextView safeRebootActionTxt = rootView.findViewById(id);
            if (safeRebootActionTxt == null) {
                break missingId;
            }

            id = R.id.srs_address_title;
            TextView srsAddressTitle = rootView.findViewById(id);
            if (srsAddressTitle == null) {
                break missingId;
            }

            id = R.id.srs_address_txt;
            TextView srsAddressTxt = rootView.findViewById(id);
            if (srsAddressTxt == null) {
                break missingId;
            }

            // Views are checked only for presence and class. bind reads no content, so an
            // ImageView with no drawable still binds.
            id = R.id.srs_logo;
            ImageView srsLogo = rootView.findViewById(id);
            if (srsLogo == null) {
                break missingId;
            }

            id = R.id.srs_version_title;
            TextView srsVersionTitle = rootView.findViewById(id);
            if (srsVersionTitle == null) {
                break missingId;
            }

            id = R.id.srs_version_txt;
            TextView srsVersionTxt = rootView.findViewById(id);
            if (srsVersionTxt == null) {
                break missingId;
            }

            id = R.id.status_title;
            TextView statusTitle = rootView.findViewById(id);
            if (statusTitle == null) {
                break missingId;
            }

            id = R.id.status_txt;
            TextView statusTxt = rootView.findViewById(id);
            if (statusTxt == null) {
                break missingId;
            }

            // user_activity_info and the other text fields are only located here. Their text stays
            // whatever the layout set until other code writes it.
            id = R.id.user_activity_info;
            TextView userActivityInfo = rootView.findViewById(id);
            if (userActivityInfo == null) {
                break missingId;
            }

            id = R.id.user_activity_title;
            TextView userActivityTitle = rootView.findViewById(id);
            if (userActivityTitle == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means all 51 required views were found.
            id = R.id.wakeup_btn;
            Button wakeupBtn = rootView.findViewById(id);
            if (wakeupBtn == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all lookups, so a tree with every
            // ID but a root of another class still fails, with ClassCastException. The arguments
            // must stay in the constructor's parameter order.
            return new RemoteDetailBinding((LinearLayout) rootView, accountNameTitle, accountNameTxt,
                    clearCredentialsAction, clearCredentialsActionImg, clearCredentialsActionTxt,
                    deleteAction, deleteActionImg, deleteActionTxt, detailCollapseLayout,
                    deviceNameTitle, deviceNameTxt, disconnectBtn, dividerLine, expandBtn,
                    groupNameTitle, groupNameTxt, headerConstraintLayout, headerCoordinatorLayout,
                    historyTitle, lastSessionTxt, logonUserTitle, logonUserTxt, nameTxt,
                    normalRebootAction, normalRebootActionImg, normalRebootActionTxt, noteEdit,
                    osVersion, osVersionTitle, progress, renameBtn, resolutionImage,
                    resolutionItemLayout, resolutionSpinner, resolutionTextview, restartSrsAction,
                    restartSrsActionImg, restartSrsActionTxt, safeRebootAction, safeRebootActionImg,
                    safeRebootActionTxt, srsAddressTitle, srsAddressTxt, srsLogo, srsVersionTitle,
                    srsVersionTxt, statusTitle, statusTxt, userActivityInfo, userActivityTitle,
                    wakeupBtn);
        }
        // getResourceName gives the full name in package:type/entry form, so a miss on wakeup_btn
        // yields a message ending in id/wakeup_btn.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown rather than Resources.NotFoundException, so code that
        // catches only the latter will not see a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
