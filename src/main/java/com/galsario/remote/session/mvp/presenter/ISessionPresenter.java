package com.galsario.remote.session.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerExtra;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionStatusFlags;

/**
 * What the session screen (SessionFragment) drives on its presenter: the session it shows, the
 * lifecycle, touches, back presses and privilege requests.
 */
public interface ISessionPresenter {

    void onSessionReady(long sessionId, ServerBean serverBean, ServerInfoBean serverInfo, SessionStatusFlags sessionParams);

    boolean onCreate(Context context, ViewGroup parent);

    void onAttach(Activity activity);

    void onDetach(Activity activity);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onSaveInstanceState(Context context, Bundle bundle);

    void onRestoreInstanceState(Context context, Bundle bundle);

    void onOrientationChanged(int newConfiguration);

    void onTouchEvent(MotionEvent event);

    /**
     * Back press: true when it closed something (an overlay editor or a keyboard).
     */
    boolean isReady();

    void onQuitRequested(long sessionId);

    void onEventReceived(ServerExtra extra);

    Session getSession();
}
