/*
 * Shows a full-screen dialog with a transparent background that hosts a HintPagerController,
 * configured from a serializable Builder carried in the fragment's arguments under the key "data".
 * Builder.createFragment stores the builder in those arguments. onCreateDialog reads it back,
 * builds the pager with the initial page, shows the dialog and stretches its window, then
 * initializes and configures the pager in that order. The pager field is shared state that the
 * listener setter, configuration changes, dismiss and destruction act on only once it exists. A
 * click listener set before the dialog is built is kept and handed to the pager when it is
 * created.
 */
package com.galsario.remote.session.dialog2;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import com.galsario.remote.viewpager.HintPagerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDialogFragment extends androidx.fragment.app.DialogFragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Created in onCreateDialog and null before that, so each method that touches it checks for
     * null first.
     */
    protected HintPagerController pager;
    /**
     * Kept so a listener set before the pager exists can still be applied when onCreateDialog
     * builds it.
     */
    private View.OnClickListener clickListener;

    public SessionDialogFragment() {
    }

    /**
     * Works before or after dialog creation: the listener is stored for a later onCreateDialog and
     * also forwarded at once if the pager already exists.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        if (pager != null) {
            pager.setContinueListener(listener);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null when there are no arguments or no "data" entry; the pager then starts at page
        // 0 and configure is skipped.
        Builder builder = null;
        Bundle args = getArguments();
        if (args != null) {
            builder = (Builder) args.getSerializable("data");
        }
        pager = new HintPagerController(requireContext(), builder == null ? 0 : builder.initialPage);
        pager.setContinueListener(clickListener);

        // The pager's view becomes the whole content of the dialog.
        final Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(requireContext()).setView(pager.createView()).create();
        pager.setDialog(dialog);
        // The dialog is shown here, before the window is resized and before the pager is
        // initialized and configured, so those steps act on a dialog that is already on screen.
        dialog.show();
        setupWindow(dialog);
        pager.initialize();
        if (builder != null) {
            // With a Builder whose setters were never called, this passes -1 for page count and
            // selected page and false for fullscreen.
            pager.configure(builder.pageCount, builder.selectedPage, builder.fullscreen);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the dialog cancelable, for example by the back key.
        setCancelable(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation or other configuration change the pager is refreshed and the window
        // stretched again; getDialog() may return null here, which setupWindow ignores.
        super.onConfigurationChanged(newConfig);
        refreshPager();
        setupWindow(getDialog());
    }

    @Override
    public void dismiss() {
        // Resets the pager before the base dismissal runs; nothing is reset if the dialog was
        // never created.
        if (pager != null) {
            pager.resetPage();
        }
        super.dismiss();
    }

    /**
     * Does nothing before onCreateDialog has built the pager.
     */
    public void refreshPager() {
        if (pager != null) {
            pager.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the pager after the base class has run its own teardown.
        super.onDestroy();
        if (pager != null) {
            pager.destroy();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setupWindow(Dialog dialog) {
        // Stretches the window to fill the screen in both directions and clears its background, so
        // only the pager's view is visible; a null dialog is ignored.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Serializable so the whole builder can be stored in the fragment's argument Bundle, and each
     * setter returns this for chaining. pageCount and selectedPage start at -1, initialPage at 0
     * and fullscreen at false, and onCreateDialog reads all four directly.
     */
    public static class Builder implements Serializable {
        private int pageCount = -1;
        private int selectedPage = -1;
        private boolean fullscreen;
        /**
         * Only this value is used when the pager is constructed; the other three are passed to
         * configure afterwards.
         */
        private int initialPage;

        public Builder() {
        }

        public Builder setPageCount(int count) {
            pageCount = count;
            return this;
        }

        public Builder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public Builder setInitialPage(int page) {
            initialPage = page;
            return this;
        }

        public Builder setSelectedPage(int page) {
            selectedPage = page;
            return this;
        }

        /**
         * Each call gives a new fragment whose arguments hold this builder under "data", the key
         * onCreateDialog reads.
         */
        public final SessionDialogFragment createFragment() {
            SessionDialogFragment fragment = new SessionDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", this);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
