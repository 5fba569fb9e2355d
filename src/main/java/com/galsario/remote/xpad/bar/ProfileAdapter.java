/*
 * Backs a list of gamepad profiles. A background task loads user and built-in profiles through
 * ProfileManager and posts each one to a Handler on the adapter's thread, which adds it to the
 * list and refreshes the view. A final message picks the selected profile from preferences, falls
 * back to the default path for the gamepad type, and reports it to the listener. getView draws
 * each row with a thumbnail, a highlight for the selection and, in delete mode, a delete icon.
 * Deleting removes the profile from the list, from local storage and, through ProfileFiles, over
 * the command channel. The loading thread builds its own list and never touches the adapter's list
 * or selection.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.utils.thread.ThreadUtils;
import com.galsario.remote.xpad.bar.ProfileManager.Profile;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileAdapter extends BaseAdapter implements ProfileSelectionHost {

    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public static class ProfileViewHolder {

        public TextView label;
        public ImageView thumb;
        public ImageView deleteIcon;
        public ImageView logo;

    }

    /**
     * Bound to one row's delete icon; opens a confirmation dialog for that row's profile.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private Profile profile;

        public DeleteClickListener(Profile profile) {
            this.profile = profile;
        }

        @Override
        public void onClick(View v) {
            ProfileDeleteDialog deletionDialog = new ProfileDeleteDialog(context, profile);
            deletionDialog.setOnConfirmListener(new ProfileDeleteDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Deletion runs only after confirmation. If the deleted profile was selected,
                    // the selection falls back to the first remaining entry. It is assigned
                    // directly, so the stored preference is not rewritten here.
                    removeProfile(profile);
                    if (profile.isSameAs(selectedProfile)) {
                        selectedProfile = ProfileAdapter.this.profiles.get(0);
                    }
                    notifySelectionChanged();
                }
            });
            deletionDialog.show();
            // Leaves delete mode as soon as the dialog opens, hiding every row's delete icon
            // whether or not the user confirms.
            ProfileAdapter.this.setDeleteEnabled(false);
        }
    }

    /**
     * Called only when loading finishes, when a listener is set, and after a selected profile is
     * deleted; setSelectedProfile does not call it.
     */
    public interface OnProfileSelectedListener {
        void onProfileSelected(Profile profile);
    }

    /**
     * Holds the adapter through a weak reference so queued messages don't keep it reachable, and
     * drops messages that arrive after it is collected. The no-argument Handler constructor binds
     * to the creating thread's Looper, so the adapter must be built on a thread that has one.
     */
    private static class WeakProfileHandler extends Handler {
        private final WeakReference<ProfileAdapter> ref;

        WeakProfileHandler(ProfileAdapter context) {
            ref = new WeakReference<ProfileAdapter>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileAdapter handlerContext = ref.get();
            if (handlerContext != null) {
                handlerContext.onProfileMessage(msg);
            }
        }
    }

    private final Context context;
    private final AssetManager assets;
    private final LayoutInflater inflater;
    private final ArrayList<Profile> profiles = new ArrayList<Profile>();
    private final Handler handler = new WeakProfileHandler(this);
    private final ProfileManager manager;
    /**
     * Compared with 3 here and in ProfileManager to choose the Mac asset folder, preference key
     * and default profile; any other value uses the Windows ones.
     */
    private final int gamepadType;

    private OnProfileSelectedListener selectionListener;
    private boolean deleteEnabled;
    /**
     * Null until the load-finished message finds the stored or default profile; getView and
     * setSelectedProfile both check for that.
     */
    private Profile selectedProfile;
    private Future<?> loadFuture;
    private final SharedPreferences prefs;

    /**
     * Runs on the worker thread started in the constructor. It fills a local list, with user
     * profiles first and built-ins after, and hands each one to the handler as message 1. It then
     * sends message 2 to mark the end, so the adapter's own list changes only on the handler's
     * thread.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            String profilesDir = "profiles/win";
            if (3 == gamepadType) {
                profilesDir = "profiles/mac";
            }

            ArrayList<Profile> results = new ArrayList<Profile>();
            manager.loadUserProfiles(results);
            manager.loadBuiltins(results, profilesDir);

            // Send each data object to the requesting handler...
            for (Profile item : results) {
                if (item != null) {
                    // getInfo parses the profile XML here, off the UI thread, so profiles whose
                    // XML cannot be read are never shown.
                    if (item.getInfo() != null) {
                        Message msg = handler.obtainMessage(1);
                        Bundle data = new Bundle();
                        data.putSerializable("Item", item);
                        msg.setData(data);

                        msg.sendToTarget();
                    }
                }
            }

            // Sent after every item message, so the handler has seen all loaded profiles when it
            // chooses the selection.
            Message msg = handler.obtainMessage(2);
            msg.sendToTarget();
        }
    };

    public ProfileAdapter(Context context, ProfileManager manager, int gamepadtype) {
        super();

        this.context =  context;
        this.manager = manager;
        gamepadType = gamepadtype;

        assets = context.getAssets();

        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        prefs = PrefsUtils.getPreferences(context);

        // Loading starts as soon as the adapter exists and items arrive later through the handler,
        // so the list is empty right after construction.
        loadFuture = ThreadUtils.submitNamed(loadTask, "XpadLoadProfile");
    }

    private void onProfileMessage(Message msg) {
        int msgType = msg.what;
        switch (msgType) {
            case 1:
                // This is a Profile object...
                Bundle data = msg.getData();
                Profile profile = (Profile) data.getSerializable("Item");

                // Skips a profile whose builtin flag and file name match one already listed.
                if (findProfile(profile) == null) {
                    profiles.add(profile);
                    notifyDataSetChanged();
                }
                break;

            case 2:
                String  MAC_XPAD_PROFILE = "GAMEPAD_CURRENT_PROFILE_MAC";
                String  WIN_XPAD_PROFILE = "GAMEPAD_CURRENT_PROFILE_WIN";
                String  preference = WIN_XPAD_PROFILE;
                if (3 == gamepadType) {
                    preference = MAC_XPAD_PROFILE;
                }
                // The stored value is a profile fileName written by setSelectedProfile. It is null
                // when nothing was saved, and then no profile matches it.
                String  profileName = prefs.getString(preference, null);
                String  defaultPath = ProfileManager.getDefaultProfilePath(gamepadType);
                Profile realProfile = null;
                Profile defaultProfile = null;

                for (Profile p : profiles) {
                    if (p.fileName.equals(profileName)) {
                        realProfile = p;
                    }
                    if (p.fileName.equals(defaultPath)) {
                        defaultProfile = p;
                    }
                }

                // Example: with gamepadType 3 and no saved name, the profile whose fileName is
                // profiles/mac/01_Office_(Mac).xml is selected. If neither is listed, the
                // selection stays null and the listener is not called.
                if (null == realProfile) {
                    realProfile = defaultProfile;
                }

                selectedProfile = realProfile;
                notifySelectionChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Fires only when both a listener and a selection exist, so a listener set before loading ends
     * hears nothing until message 2 arrives.
     */
    private void notifySelectionChanged() {
        if (selectionListener != null && selectedProfile != null) {
            selectionListener.onProfileSelected(selectedProfile);
        }
    }

    /**
     * Built-in thumbnails come from the assets under thumbs/ and user ones from absolute paths in
     * the thumbnail folder. Returns null if opening or decoding fails, and logs the error.
     */
    private Bitmap loadThumbnail(Profile profile) {
        Bitmap result = null;
        InputStream ins = null;

        try {
            if (profile.builtin) {
                ins = assets.open(profile.thumbPath);
            } else {
                ins = new FileInputStream(profile.thumbPath);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 160;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;

            result = BitmapFactory.decodeStream(ins, null, null);
        } catch (Exception ex) {
            LOG.error("error:{}", ex);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ex) {
                    LOG.error("error:{}", ex);
                }
            }
        }

        return result;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View v;
        Profile profile = profiles.get(index);
        ProfileInfo info = profile.getInfo();

        ProfileViewHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.gamepad_profile_item, parent, false);
            holder = new ProfileViewHolder();
            holder.label = (TextView) v.findViewById(R.id.profile_display_name);
            holder.thumb = (ImageView) v.findViewById(R.id.profile_display_thumb);
            holder.deleteIcon = (ImageView) v.findViewById(R.id.profile_delete_icon);
            holder.logo = (ImageView) v.findViewById(R.id.profile_logo);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ProfileViewHolder)v.getTag();
        }

        // Highlights the row whose profile matches the selection by builtin flag and file name.
        if (selectedProfile == null || !selectedProfile.isSameAs(profile)) {
            v.setBackgroundResource(0);
        } else {
            v.setBackgroundResource(R.drawable.profile_list_image_bg);
        }

        if (info != null) {
            holder.label.setText(info.getTitle());
        }

        // Built-ins cannot be deleted, so their delete icon stays hidden even in delete mode.
        if (deleteEnabled && (!profile.builtin)) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility (View.INVISIBLE);
        }

        if (profile.builtin) {
            holder.logo.setVisibility(View.VISIBLE);
        } else {
            holder.logo.setVisibility(View.INVISIBLE);
        }

        // Decodes the thumbnail on every call, on the calling thread.
        Bitmap thumb = loadThumbnail(profile);
        if (thumb != null) {
            ViewGroup.LayoutParams lp;
            lp = holder.thumb.getLayoutParams();
            // Fixes the height at 180 pixels and scales the width to keep the aspect ratio;
            // multiplying before dividing keeps integer precision. Example: a 320x240 thumbnail
            // gives 180*320/240 = 240.
            lp.height = 180;
            lp.width = 180 * thumb.getWidth() / thumb.getHeight();

            holder.thumb.setLayoutParams(lp);
            holder.thumb.setImageDrawable(new BitmapDrawable(context.getResources(), thumb));

            // The label matches the thumbnail width so the title sits under the image.
            holder.label.setWidth (lp.width);
        }

        // Rebinds the listener on every call so a recycled icon deletes the row's current profile.
        holder.deleteIcon.setOnClickListener(new DeleteClickListener(profile));

        return v;
    }

    /**
     * Refreshes all rows so the delete icons appear or disappear at once.
     */
    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
        notifyDataSetChanged ();
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int i) {
        return profiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Hash of the profile description, which stays the same for a given builtin flag and file
        // name, as hasStableIds promises.
        return profiles.get(i).getStableId();
    }

    /**
     * Matches by builtin flag and file name, not by reference; returns -1 for null or no match.
     */
    public int indexOfProfile(Profile profile) {
        if (profile == null)
            return -1;

        int length = profiles.size();
        for (int i = 0; i < length; i++) {
            if (profiles.get(i).isSameAs(profile)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * item must be a Profile and position must lie within 0..getCount(), or the cast or add
     * throws.
     */
    public void insertProfile(Object item, int position) {
        profiles.add(position, (Profile)item);
        notifyDataSetChanged();
    }

    private Profile findProfile(Profile profile) {
        for (Profile p : profiles) {
            if (p.isSameAs(profile)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Removes the entry from the list by reference, since Profile does not override equals. It
     * then deletes the local XML and thumbnail and sends delete requests for both over the command
     * channel. ProfileManager.deleteProfile throws for a built-in.
     */
    public void removeProfile(Profile profile) {
        profiles.remove(profile);
        manager.deleteProfile(profile);
        ProfileFiles.deleteProfileFiles(profile.fileName);
        notifyDataSetChanged ();
    }

    public ProfileManager getManager() {
        return manager;
    }

    /**
     * Acts only when a selection already exists and differs from profile. It then saves the file
     * name under the per-type key with a synchronous commit and redraws the rows. The selection
     * listener is not called.
     */
    public void setSelectedProfile(Profile profile) {
        if ((selectedProfile != null) && (!selectedProfile.isSameAs(profile))) {
            selectedProfile = profile;

            String MAC_XPAD_PROFILE = "GAMEPAD_CURRENT_PROFILE_MAC";
            String WIN_XPAD_PROFILE = "GAMEPAD_CURRENT_PROFILE_WIN";
            String preference = WIN_XPAD_PROFILE;
            if (3 == gamepadType) {
                preference = MAC_XPAD_PROFILE;
            }

            prefs.edit().putString(preference, profile.fileName).commit();
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify observers, so the view changes only on the next notification.
     */
    public void clearProfiles() {
        profiles.clear();
    }

    /**
     * Notifies at once if a selection already exists, so a late listener still gets the current
     * profile.
     */
    public void setOnProfileSelectedListener(OnProfileSelectedListener listener) {
        this.selectionListener = listener;
        notifySelectionChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
