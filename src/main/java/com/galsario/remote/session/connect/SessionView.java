/*
 * Contract for a view that renders a Session. It attaches to a container and an activity, receives
 * touch, orientation and server events, and follows the host's lifecycle, with state-carrying
 * variants for attach and detach. Builder outcomes reach it through onBuilderStopped and
 * onSessionReady; the latter carries the server bean, server info and status flags.
 */
package com.galsario.remote.session.connect;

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
 * A view presenting the contents of a {@link Session}.
 */
public interface SessionView {
  boolean isReady();

  boolean attachToContainer(Context context, ViewGroup container);

  void attachActivity(Activity activity);

  void detachActivity(Activity activity);

  Session getSession();

  void onEventReceived(ServerExtra event);

  void dispatchTouch(MotionEvent event);

  void onOrientationChanged(int orientation);

  void onAttach(Context context);

  void onAttachWithState(Context context, Bundle savedInstanceState);

  void onPause(Context context);

  void onResume(Context context);

  void onDetach(Context context);

  void onDetachWithState(Context context, Bundle outState);

  void onDestroy(Context context);

  void onBuilderStopped(long builderId);

  void onSessionReady(long builderId, ServerBean serverBean, ServerInfoBean serverInfo, SessionStatusFlags flag);
}
