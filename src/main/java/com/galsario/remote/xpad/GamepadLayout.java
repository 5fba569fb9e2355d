/*
 * Builds and runs the on-screen gamepad for one profile inside a RelativeLayout container.
 * setProfile clears the old widgets and stores the profile in a shared DefaultEnvironment. It then
 * creates one widget for each widget entry and each device entry, and start attaches every widget
 * to that environment and shows the container. A started flag turns repeated start and stop calls
 * into no-ops. A remembered visibility is applied to every widget view, including views built for
 * a later profile.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GamepadLayout {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");
    /**
     * Holds the current profile and is the host passed to WidgetUtils and to each widget's attach
     * and detach.
     */
    private final DefaultEnvironment profileStore;
    private RelativeLayout container;
    private View background;
    private ArrayList<XPadWidget> widgets;
    private boolean started = false;

    public GamepadLayout(View layout) {
        profileStore = new DefaultEnvironment(layout.getContext());
        // clearWidgets never removes child 0 of this container, and widget views are appended
        // after it.
        container = (RelativeLayout)layout.findViewById(R.id.gamepad_widget_container);
        background = container.findViewById(R.id.gamepad_widget_container_bg);
    }

    public void setProfile(ProfileInfo profile, float opacity) {
        clearWidgets();
        profileStore.setProfile(profile);
        if (profile != null) {
            logger.debug("name:{}, title:{}", profile.getName(), profile.getTitle());
            addWidgets(opacity);
        }
        start();
    }

    /**
     * Kept even while hidden so that addWidgets can apply it to views built for the next profile.
     */
    private int visibility = View.VISIBLE;
    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        // Before the first non-null profile there is no list, so the call is dropped and the
        // stored visibility is not updated.
        if (widgets == null) {
            logger.warn("gamepad not initialized");
            return;
        }
        for (XPadWidget w: widgets) {
            View v = w.getView();
            if (v!= null) {
                v.setVisibility(visibility);
            }
        }
        this.visibility = visibility;
    }

    public void setWidgetAlpha(float alpha) {
        if (widgets == null) {
            logger.warn("gamepad not initialized");
            return;
        }
        for (XPadWidget w: widgets) {
            View v = w.getView();
            if (v!= null) {
                v.setAlpha(alpha);
            }
        }
    }

    private void addWidgets(float opacity) {
        final Context context = container.getContext();

        widgets = new ArrayList<XPadWidget>();
        // setProfile() calls start() right after this, which makes the container VISIBLE again. The
        // per-widget visibility set below is what keeps a hidden gamepad hidden.
        container.setVisibility(visibility);

        ProfileInfo profile = profileStore.getProfile();
        for(WidgetInfo info: profile.getWidgetList()) {
            XPadWidget w = WidgetUtils.createWidget(profileStore, info);
            widgets.add(w);
            View v = w.getView();
            v.setAlpha(opacity);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setLayoutParams(p);
            container.addView(v, p);
            v.setVisibility(visibility);
        }

        // Device entries get widgets in the list, so they are attached and detached with the rest,
        // but no view is added to the container.
        for(DeviceInfo info: profile.getDeviceList()) {
            XPadWidget w = WidgetUtils.createDeviceWidget(context, info);
            widgets.add(w);
        }
    }

    public void start() {
        // Attaching happens only on the change from not started to started, so within this class a
        // widget is not attached twice without a detach in between.
        if (!started) {
            container.setVisibility(View.VISIBLE);
            if (widgets != null) {
                for(XPadWidget widget: widgets) {
                    widget.attach(profileStore);
                }
            }
            started = true;
        }
    }

    public void stop() {
        if (started) {
            if (widgets != null) {
                for(XPadWidget widget: widgets) {
                    widget.detach(profileStore);
                }
            }
            container.setVisibility(View.INVISIBLE);
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void clearWidgets() {
        // Stopping first detaches every widget before its view is removed, and removing from index
        // 1 keeps the first child in place.
        stop();
        container.removeViews(1, container.getChildCount() - 1);
        if (widgets != null) {
            widgets.clear();
        }
    }
}
