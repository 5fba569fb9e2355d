package com.galsario.remote.session.connect;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.session.builder.SessionBuilder;

/**
 * The supply information of builder session for {@link com.galsario.remote.session.connect.SessionConnector}
 * to use.
 */
public interface SessionHost {

  /**
   * Notify the connect state.
   *
   * @param phase        the state result of builder
   * @param errorMessage if the state is pause with error, please show the message.
   */
  void onStateChanged(SessionBuilder.SessionPhase phase, String errorMessage);

  /**
   * When the target session is ready.
   *
   * @param builderId whose builder is targeted.
   */
  void onBuilderReady(long builderId);


  /**
   * Supplies the activity used for dialogs, view models and UI-thread posts. The connector checks
   * for null before posting builder status, but not in its constructor.
   */
  FragmentActivity getActivity();

}
