package com.galsario.remote.session.connect;

import android.os.Bundle;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.service.ClientServiceProxy;

/**
 * The interface abstract connector of the builder to connect the peer target server.
 */
public interface SessionConnector {

  /**
   * In the default connector, a builder ID of zero means no builder was started; it is still
   * delivered.
   */
  interface ConnectCallback {
    /**
     * @param builderId assigned session builder ID for target server
     */
    void onConnectResult(long builderId);
  }

  /**
   * Pauses the builder; it does not stop it.
   */
  void cancelBuilder(long builderId);

  /**
   * The interface for fragment to restore the existing state for connection phase.
   */
  void restoreState(Bundle saveState);

  /**
   * Begin to connect the target server by the composition of {@link ServerBean} and {@link SessionConfig}
   *
   * @param serverBean    as target server
   * @param sessionConfig the specific connect behavior of the constructed session
   */
  void connect(ServerBean serverBean, SessionConfig sessionConfig, ConnectCallback callback);


  void setServiceCallback(ClientServiceProxy clientService);


  /**
   * Builder status callbacks reach the connector only between onStart and onStop, so call them as
   * a pair.
   */
  void onStart();

  void onStop();

}
