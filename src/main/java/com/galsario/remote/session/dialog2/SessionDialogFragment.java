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

/**
 * Hosts a HintPagerController in a dialog. All setup values travel in the arguments as one
 * serialized Builder under the key "data".
 */
public class SessionDialogFragment extends androidx.fragment.app.c {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    protected HintPagerController pager;
    private View.OnClickListener clickListener;

    public SessionDialogFragment() {
    }

    /**
     * The listener is kept so that a pager built later also gets it. When a pager already exists,
     * the listener is passed on at once.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        if (pager != null) {
            pager.setContinueListener(listener);
        }
    }

    @Override
    public Dialog a_(Bundle savedInstanceState) {
        Builder builder = null;
        Bundle args = s();
        if (args != null) {
            builder = (Builder) args.getSerializable("data");
        }
        pager = new HintPagerController(w(), builder == null ? 0 : builder.initialPage);
        pager.setContinueListener(clickListener);

        // The pager gets the dialog before it is shown. The window is sized only after show, and
        // initialize and configure run last.
        final Dialog dialog = new androidx.appcompat.app.b.a_2(w()).b(pager.createView()).b();
        pager.setDialog(dialog);
        dialog.show();
        setupWindow(dialog);
        pager.initialize();
        if (builder != null) {
            // Values never set on the builder arrive here as -1 for pageCount and selectedPage.
            pager.configure(builder.pageCount, builder.selectedPage, builder.fullscreen);
        }
        return dialog;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation or resize the pager is refreshed and the window is stretched to full
        // size again. A missing dialog is ignored.
        super.onConfigurationChanged(newConfig);
        refreshPager();
        setupWindow(l());
    }

    @Override
    public void j() {
        if (pager != null) {
            pager.resetPage();
        }
        super.j();
    }

    public void refreshPager() {
        if (pager != null) {
            pager.refresh();
        }
    }

    @Override
    public void Q() {
        super.Q();
        if (pager != null) {
            pager.destroy();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setupWindow(Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Stored whole in the fragment arguments, so every field must stay serializable. pageCount and
     * selectedPage default to -1, initialPage to 0.
     */
    public static class Builder implements Serializable {
        private int pageCount = -1;
        private int selectedPage = -1;
        private boolean fullscreen;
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
         * a_ reads.
         */
        public final SessionDialogFragment createFragment() {
            SessionDialogFragment fragment = new SessionDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("data", this);
            fragment.f(args);
            return fragment;
        }
    }
}
