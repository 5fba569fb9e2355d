/*
 * Drives the connection phase of a remote session. connect reads the saved record for the target,
 * merges it into the ServerBean as device policy allows, then starts a builder through
 * ServerBridge and may show a progress dialog. Builder reports arrive in SessionBuilderCallback,
 * which posts UI work to the main thread, updates dialogs and forwards phases to the SessionHost.
 * handleBuilderFailed turns failures into toasts, input dialogs or pauses. User input comes back
 * through connectingEventListener, which may persist it, applies it to the bean and ends the
 * attempt. Builder callbacks are registered only between onStart and onStop.
 */
package com.galsario.remote.session.connect;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.StatusListener;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.crypto.Digest;
import com.galsario.remote.database.BaseQuery;
import com.galsario.remote.database.Credential;
import com.galsario.remote.database.MergeServer;
import com.galsario.remote.database.viewmodel.DetailViewModel;
import com.galsario.remote.database.viewmodel.DetailViewModelFactory;
import com.galsario.remote.database.viewmodel.ServerViewModel;
import com.galsario.remote.database.viewmodel.ServerViewModelFactory;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.flavor.FlavorPolicyBuilder;
import com.galsario.remote.flavor.PortalFlavorPolicy;
import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.service.ClientServiceProxy;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.config.DeviceInfo2;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.session.control.ServerBridge;
import com.galsario.remote.session.control.ServerBridgeImpl;
import com.galsario.remote.session.dialog3.DialogController;
import com.galsario.remote.session.dialog3.DialogPresenter;
import com.galsario.remote.session.dialog3.FragmentActivityProvider;
import com.galsario.remote.utils.HashKeyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation of {@link SessionConnector},
 * driving a {@link SessionBuilder} and its connecting dialogs.
 */
public class DefaultSessionConnector implements SessionConnector {
  private final Logger            logger          = LoggerFactory.getLogger("ST-Remote");
  private final SessionHost       sessionHost;
  private final UserPrefs         preferences;
  /**
   * Config and session type from the most recent connect call. The builder callback reads both, so
   * progress dialogs for every builder follow whatever the latest connect set.
   */
  private       SessionConfig     serverInfo;
  private       Session.SESSION_TYPE sessionType;
  private final DialogController  dialogManager;
  private final ServerBridge      sessionBuilder;
  private final DetailViewModel   serverMergeViewModel;
  private final ServerViewModel   serverViewModel;
  /**
   * Computed once at construction from the secure-connection flag, account name and server URL.
   * Paired with a server uuid it forms the BaseQuery for every credential lookup and save, so
   * later preference changes are not picked up by this instance.
   */
  private final String            deviceId;
  private FragmentActivityProvider activityProvider;

  /**
   * Lets the connect continuation run either immediately or from a LiveData observer, with the
   * same target and config.
   */
  private interface ConnectStarter {
    void doConnectStart(ServerBean target, SessionConfig info);
  }

  public DefaultSessionConnector(SessionHost sessionHost, UserPrefs preferences) {
    this.sessionHost = sessionHost;
    this.preferences = preferences;
    // Resolved on each call, so dialogs use whatever activity the host holds at that moment rather
    // than one captured here.
    this.activityProvider = new FragmentActivityProvider() {
      @Override
      public FragmentActivity getActivity() {
        return sessionHost.getActivity();
      }
    };
    // connectingEventListener and the other listener fields are initialised before this
    // constructor body runs, even though they appear below it, so the presenter receives a
    // non-null listener.
    this.dialogManager = new DialogPresenter(activityProvider,
                                             connectingEventListener);
    this.sessionBuilder = new ServerBridgeImpl();
    // Both view models are obtained with the host activity as owner, so the provider returns the
    // instance already stored for that activity if one exists.
    this.serverViewModel = new ViewModelProvider(sessionHost.getActivity(),
                                 new ServerViewModelFactory(sessionHost.getActivity()))
            .get(ServerViewModel.class);
    this.serverMergeViewModel = new ViewModelProvider(sessionHost.getActivity(), new DetailViewModelFactory(
            sessionHost.getActivity()))
            .get(DetailViewModel.class);
    deviceId = HashKeyUtils.buildHexKey(preferences.isSecureConnection(),
                                        preferences.getAccountName(),
                                        preferences.getServerUrl());
  }

  /**
   * The same instance is added in onStart and removed in onStop, so removal matches the
   * registration.
   */
  private SessionBuilderCallback builderCallback = new SessionBuilderCallback();

  /**
   * Handed to the dialog presenter. The three input handlers look up the builder's bean, return
   * early with a log if it is gone, apply the input and then call onConnectFinished.
   */
  private StatusListener connectingEventListener = new StatusListener() {
    @Override
    public void onEventFlag(final String password, final long builderId, final Boolean flag) {
      final ServerBean serverBean = sessionBuilder.getServerBean(builderId);
      if (serverBean == null) {
        logger.error("CONNECTING_EVENT_PASSWORD_CONFIRM error ServerBean is null");
        return;
      }

      // A null flag skips persistence. True stores the password; false clears the security code on
      // an existing record and creates nothing. Example: flag true with no saved record creates
      // Credential(deviceId, uuid) holding the password, while flag false with no record saves
      // nothing.
      if (flag != null) {
        final String uuid = serverBean.getUuid();
        final LiveData liveData = serverViewModel.observeServer(new BaseQuery(deviceId, uuid));
        if(liveData != null)
          liveData.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
              handleCredential((Credential)o);
            }

            public void handleCredential(Credential credential) {
              liveData.removeObserver(this);
              if(credential!=null){
                serverViewModel.saveServer(credential.setSecurityCode(flag?password:null));
              }else if(flag){
                serverViewModel.saveServer(new Credential(deviceId, uuid).setSecurityCode(password));
              }
            }
          });
      }

      // The bean takes the typed password whether or not it was saved.
      serverBean.setAccessKey(password);
      onConnectFinished(builderId);
    }

    @Override
    public void onSessionEvent(final String account, final String password, final String domain,
                               final long builderId, final Boolean flag) {
      final ServerBean serverBean = sessionBuilder.getServerBean(builderId);
      if (serverBean == null) {
        logger.error(
                "CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
        return;
      }

      // Same save rules as the password path, applied to the three OS login fields together: each
      // is written when flag is true and cleared to null when it is false.
      if (flag != null) {
        final String uuid = serverBean.getUuid();
        final LiveData liveData = serverViewModel.observeServer(new BaseQuery(deviceId, uuid));
        if(liveData != null)
          liveData.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
              handleCredential((Credential)o);
            }

            public void handleCredential(Credential credential) {
              liveData.removeObserver(this);
              if(credential!=null){
                serverViewModel.saveServer(credential
                                               .setOsAcct(flag?account:null)
                                               .setOsPwd(flag?password:null)
                                               .setOsDomain(flag?domain:null));
              }else if(flag){
                serverViewModel.saveServer(new Credential(deviceId, uuid)
                                               .setOsAcct(account)
                                               .setOsPwd(password)
                                               .setOsDomain(domain));
              }
            }
          });
      }

      serverBean.setMacOsAcct(account);
      serverBean.setMacOsPwd(password);
      serverBean.setMacOsDomain(domain);
      // Drops any personal code bytes an earlier onEvent set, leaving the OS account fields as the
      // credentials on the bean.
      serverBean.setMacPersonalCode((byte[]) null);
      onConnectFinished(builderId);
    }

    @Override
    public void onTick(final long builderId) {
      // Abandons the attempt: the progress dialog is closed and the builder paused, with no call
      // to onConnectFinished.
      dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
      sessionBuilder.pauseSession(builderId);
    }

    @Override
    public void onEvent(final String psc, long builderId) {
      final ServerBean serverBean = sessionBuilder.getServerBean(builderId);
      if (serverBean == null) {
        logger.error(
                "CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
        return;
      }
      // The bean holds the SHA-1 digest of the code's bytes in the platform default charset, not
      // the code itself. If hashing throws, the digest stays null and the attempt still finishes.
      byte[] pscByte = null;
      try {
        pscByte = Digest.sha1(psc.getBytes());
      } catch (Exception e) {
        e.printStackTrace();
      }
      serverBean.setMacPersonalCode(pscByte);

      onConnectFinished(builderId);
    }

    @Override
    public void onReset() {
      // Sends the user back to login through the application object, then finishes the current
      // activity.
      RemoteApp app = (RemoteApp) (sessionHost.getActivity().getApplicationContext());
      app.restartLogin(false, false, false);
      sessionHost.getActivity().finish();
    }
  };


  /**
   * Installed on the presenter just before the proxy authorization dialog is shown and again in
   * restoreState.
   */
  private DialogPresenter.OnDialogResultListener dialogResultListener = new DialogPresenter.OnDialogResultListener() {

    @Override
    public void onDialogButtonClick(int event, long builderId) {
      //bind the service again on confirm, then pause the builder in any case
      if (event == DialogInterface.BUTTON_POSITIVE) {
        sessionBuilder.bindService(sessionHost.getActivity());
      }

      sessionBuilder.pauseSession(builderId);

    }
  };

  /**
   * Stores the config for the callbacks, then reads the saved record for this device and server
   * before starting. The builder starts on the first LiveData emission, or at once when no
   * LiveData is returned.
   */
  @Override
  public void connect(final ServerBean serverBean, final SessionConfig config, ConnectCallback callback) {
    logger.trace("");
    this.serverInfo = config;
    this.sessionType = config.sessionType;

    // Binds the caller's callback into startBuilder, so the observer and the fallback branch start
    // the connection the same way.
    final ConnectStarter starter = (target, info) -> startBuilder(callback, target, info);

    DeviceInfo2 deviceInfo = PolicyManager.getInstance().getPolicy();
    // Merging is allowed unless the policy chain is complete and says otherwise; any null link,
    // including no policy at all, counts as allowed. Example: saveCredential false gives
    // mergeAccount false.
    final boolean mergeAccount = deviceInfo == null || deviceInfo.getPolicy() == null
            || deviceInfo.getPolicy().getSecurityControl() == null
            || deviceInfo.getPolicy().getSecurityControl().getSaveCredential() == null
            || deviceInfo.getPolicy().getSecurityControl().getSaveCredential();
    // A null saveCredential also allows this, but otherwise only saveSecurityCode decides.
    // Example: saveCredential false with saveSecurityCode true gives mergeAccount false and
    // mergeSecurity true.
    final boolean mergeSecurity = deviceInfo == null || deviceInfo.getPolicy() == null
            || deviceInfo.getPolicy().getSecurityControl() == null
            || deviceInfo.getPolicy().getSecurityControl().getSaveCredential() == null
            || deviceInfo.getPolicy().getSecurityControl().getSaveSecurityCode() == null
            || deviceInfo.getPolicy().getSecurityControl().getSaveSecurityCode();

    final String uuid = serverBean.getUuid();
    final LiveData liveData = serverMergeViewModel.observeDetail(new BaseQuery(deviceId, uuid));
    if(liveData != null)
      liveData.observeForever(new Observer() {
        @Override
        public void onChanged(Object o) {
          handleMerge((MergeServer)o);
        }

        public void handleMerge(MergeServer merge) {
          logger.trace("mergeServer:{}", merge);
          // Removed before anything else, so later database changes cannot start a second builder
          // for the same connect call.
          liveData.removeObserver(this);
          if(merge != null) {
            if (mergeAccount) {
              serverBean.setMacOsAcct(merge.getOsAcct())
                      .setMacOsPwd(merge.getOsPwd())
                      .setMacOsDomain(merge.getOsDomain());
            }
            if (mergeSecurity) {
              serverBean.setAccessKey(merge.getSecurityCode());
            }
            // Resolution is copied whenever a record exists, regardless of either policy flag.
            serverBean.setResolution(merge.getResolution());
          }
          // A null record means nothing is saved; the connection still starts with the bean
          // unchanged.
          starter.doConnectStart(serverBean, config);
        }
      });
    else
      starter.doConnectStart(serverBean, config);
  }

  /**
   * Asks the bridge for a builder; an ID of zero means none was started and is only logged. The
   * callback receives the ID either way, zero included.
   */
  private void startBuilder(final ConnectCallback callback, final ServerBean serverBean, final SessionConfig config) {
    long builderId = sessionBuilder.startSession(serverBean, config);

    if (builderId != 0) {
      // A null or DESKTOP type also remembers this server as the auto-connect target; CAMERA only
      // shows the message; any other type shows nothing.
      if (sessionType != null && sessionType != Session.SESSION_TYPE.DESKTOP) {
        if (sessionType == Session.SESSION_TYPE.CAMERA) {
          showConnectMessage(config, null, builderId);
        }
      } else {
        preferences.setAutoConnectUuid(serverBean.getUuid());
        showConnectMessage(config, null, builderId);
      }
    } else {
      logger.error("No target ServerBean to start connecting");
    }

    if (callback != null)
      callback.onConnectResult(builderId);

  }

  /**
   * Cancelling pauses the builder, the same call used after failures and on onTick.
   */
  @Override
  public void cancelBuilder(long builderId) {
    sessionBuilder.pauseSession(builderId);
  }


  /**
   * A non-empty custom tip always wins. Otherwise a dialog needs a builder result, where
   * WAIT_REMOTE_UPDATE_PRIVILEGE gets its own text and any other state the default one. With a
   * null result and no tip nothing is shown, which is the case for the initial call from
   * startBuilder.
   */
  private void showConnectMessage(SessionConfig serverInfo,
                                  SessionBuilder.SessionBuilderResult result, final long builderId) {
    final String customTip = serverInfo.customConnectingTip;
    if (!TextUtils.isEmpty(customTip)) {
      dialogManager.showProgressDialog(null, customTip, null, builderId);
    } else if (result != null) {
      switch (result.extraState) {
        case WAIT_REMOTE_UPDATE_PRIVILEGE: {
          dialogManager.showProgressDialog(null,
                                           sessionHost.getActivity().getString(R.string.connect_wait_remote_user_elevate_permission),
                                           null,
                                           builderId);
          break;
        }
        default: {
          dialogManager.showProgressDialog(null, null, null, builderId);
          break;
        }
      }
    }
  }

  /**
   * The failed result from builder and collected by {@link SessionBuilderCallback}
   *
   * @param builderId which builder with failed feedback
   * @param result    the collected failed result includes specific state of failed result, retry able or not,
   *                  depends on the error and corresponding handling in {@link DefaultSessionConnector#handleBuilderFailed(long, SessionBuilder.SessionBuilderResult)}
   */
  private void handleBuilderFailed(final long builderId, final SessionBuilder.SessionBuilderResult result) {
    logger.debug("builderId:{}, result:{}", builderId, result);

    ServerBean serverBean = result.serverBean;
    // Nothing is shown when the result carries no bean or no error.
    if (serverBean == null) {
      logger.error("onBuilderFailed error ServerBean is null");
      return;
    }

    SessionBuilder.SessionBuilderError error = result.error;
    String errorStr = result.errorStr;

    if (error == null) {
      return;
    }

    // hint is a plain integer handed to the dialog as hintType in the Bundle, together with
    // builderId and, in most cases, the bean.
    int hint;
    Bundle args;
    // SOS mode changes which hint some input dialogs receive.
    boolean sos = result.serverInfo.sos;

    // Cases ending in return skip the retryable check at the end and leave the builder to the
    // dialog. Cases that break fall through to it, so a non-retryable error is also paused there.
    switch (error) {
      // A cancelled builder gets no message; it is paused only if this error is not retryable.
      case ERROR_CONNECT_BUILDER_CANCEL: {
        break;
      }
      case ERROR_CONNECT_BUILDER_BUSY: {
        dialogManager.showToast(errorStr, R.string.prompt_streamer_occupied_title);
        break;
      }
      case ERROR_AUTH_EMPTY_PWD: {
        hint = 1;
        args = new Bundle();
        args.putInt("hintType", hint);
        args.putLong("builderId", builderId);
        args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
        dialogManager.showInputPasswordDialog(args);
        break;
      }
      // Without SOS no hintType is put in the Bundle at all; with SOS it is 3.
      case ERROR_AUTH_NEED_OSC: {
        hint = 1;
        args = new Bundle();
        args.putLong("builderId", builderId);
        if (sos) {
          hint = 3;
          args.putInt("hintType", hint);
        }
        args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
        dialogManager.showInputOscDialog(args);
        break;
      }
      case ERROR_AUTH_FAILED: {
        // A null authAck is treated as a generic failure: toast, then pause.
        if (result.authAck == null) {
          logger.warn("onBuilderFailed ERROR_AUTH_FAILED authAck NPE");
          dialogManager.showToast(errorStr, R.string.connect_failed);
          pauseWithError(errorStr, builderId);
          break;
        }
        switch (result.authAck) {
          case 1: {
            // This ack reopens the password dialog with hint 2, and without the bean in the
            // Bundle, only when the bean's force-auth bit is set; otherwise it fails with a toast
            // and a pause.
            if (serverBean.hasForceAuthBit5()) {
              hint = 2;
              args = new Bundle();
              args.putInt("hintType", hint);
              args.putLong("builderId", builderId);
              dialogManager.showInputPasswordDialog(args);
            } else {
              dialogManager.showToast(errorStr, R.string.connect_failed);
              pauseWithError(errorStr, builderId);
            }
            break;
          }
          case 2: {
            // Shows the occupied dialog, using the stock text when errorStr is empty, and returns
            // so the builder is not paused here.
            String title = sessionHost.getActivity().getString(R.string.prompt_streamer_occupied_title);
            final String message = TextUtils.isEmpty(errorStr) ? sessionHost.getActivity().getString(R.string.prompt_streamer_occupied_content) : errorStr;
            dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
            dialogManager.showFailedDialog(title, message, builderId);
            return;
          }
          case 10: {
            dialogManager.showToast(errorStr, R.string.connect_user_timeout);
            pauseWithError(errorStr, builderId);
            break;
          }
          case 9: {
            dialogManager.showToast(errorStr, R.string.connect_user_cancel);
            pauseWithError(errorStr, builderId);
            break;
          }
          case 12: {
            // Ack 12 reopens the OS credential dialog with hint 1, or 2 in SOS mode. Acks 17, 18
            // and 20 reopen it with fixed hints 4, 5 and 6.
            hint = 1;
            if (sos)
              hint = 2;
            args = new Bundle();
            args.putInt("hintType", hint);
            args.putLong("builderId", builderId);
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialogManager.showInputOscDialog(args);
            break;
          }
          case 17: {
            hint = 4;
            args = new Bundle();
            args.putInt("hintType", hint);
            args.putLong("builderId", builderId);
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialogManager.showInputOscDialog(args);
            break;
          }
          case 18: {
            hint = 5;
            args = new Bundle();
            args.putInt("hintType", hint);
            args.putLong("builderId", builderId);
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialogManager.showInputOscDialog(args);
            break;
          }
          case 13: {
            // Ack 13 opens the personal code dialog instead.
            hint = 1;
            args = new Bundle();
            args.putInt("hintType", hint);
            args.putLong("builderId", builderId);
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialogManager.showInputPscDialog(args);
            break;
          }
          case 15: {
            // Ack 15 shows nothing. Ack 16 below pauses with errorStr but no toast.
            break;
          }
          case 16: {
            pauseWithError(errorStr, builderId);
            break;
          }
          case 20: {
            hint = 6;
            args = new Bundle();
            args.putInt("hintType", hint);
            args.putLong("builderId", builderId);
            args.putSerializable(ServerBean.class.getSimpleName(), serverBean);
            dialogManager.showInputOscDialog(args);
            break;
          }

          default: {
            dialogManager.showToast(errorStr, R.string.connect_failed);
            pauseWithError(errorStr, builderId);
            break;
          }

        }
        break;
      }
      case ERROR_FEAT_STREAMER_NOT_SUPPORT: {
        // Shows the upgrade dialog, formatting the stock content with a fixed link when errorStr
        // is empty, and returns without pausing.
        String title = sessionHost.getActivity().getString(R.string.prompt_streamer_need_upgrade_title);
        final String message = TextUtils.isEmpty(errorStr) ? String.format(sessionHost.getActivity()
                                                                                   .getResources()
                                                                                   .getString(R.string.prompt_streamer_need_upgrade_content),
                                                                           "http://www.vendor.example") : errorStr;
        dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
        dialogManager.showFailedDialog(title, message, builderId);
        return;
      }

      case ERROR_FEAT_MAX_CONCURRENT: {
        dialogManager.showToast(errorStr, R.string.connect_failed_max_concurrent);
        break;
      }

      case ERROR_FEAT_STREAMER_NOT_ALLOW: {
        dialogManager.showToast(errorStr, R.string.camera_feature_not_support);
        break;
      }
      case ERROR_PROXY_NEED_AUTH:
      case ERROR_AUTH_PROXY:
      case ERROR_PROXY_AUTH_FAILED:
        // All three proxy errors close progress and ask for proxy credentials. The listener is set
        // just before the dialog, so its button result reaches dialogResultListener.
        dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
        dialogManager.setResultListener(dialogResultListener);
        dialogManager.showProxyAuthorizationDialog(builderId);
        return;
      case ERROR_FULONG_NEED_REFRESH:
        dialogManager.showToast(errorStr, R.string.connect_failed);
        break;
      case ERROR_FULONG_INVALID_TOKEN: {
        // An invalid session code gets its own dialog, using the stock text when errorStr is
        // empty, and returns before the retryable check.
        String title = sessionHost.getActivity().getString(R.string.sos_join_invalid_token_title);
        final String message = TextUtils.isEmpty(errorStr) ? sessionHost.getActivity()
                                                                       .getString(R.string.sos_join_invalid_token_msg)
                                                                 : errorStr;
        dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
        dialogManager.showInvalidSessionCodeDialog(title, message, builderId);
        return;
      }
      case ERROR_FULONG_NEED_RELAY: {
        // Launches the flavor's portal activity; the builder is then paused only if this error is
        // not retryable.
        sessionHost.getActivity().startActivity(FlavorPolicyBuilder.getPolicy(PortalFlavorPolicy.class)
                                                                   .getLaunchIntent(sessionHost.getActivity()));
        break;
      }
      case ERROR_FULONG_AUTH_FAILED: {
        // Shows an error dialog with no message and returns.
        dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
        dialogManager.showErrorDialog((String) null);
        return;
      }
      default: {
        dialogManager.showToast(errorStr, R.string.connect_failed);
        break;
      }
    }

    // Common tail for every case that breaks: a non-retryable error ends in a pause with its
    // message.
    if (!error.retryable) {

      pauseWithError(errorStr, builderId);
    }

  }

  /**
   * Tells the host first that the attempt paused, with errorStr or the stock failure text when it
   * is empty, then pauses the builder.
   */
  private void pauseWithError(String errorStr, long builderId) {
    String message = TextUtils.isEmpty(errorStr) ? sessionHost.getActivity().getString(R.string.connect_failed) : errorStr;
    sessionHost.onStateChanged(SessionBuilder.SessionPhase.PAUSE, message);
    sessionBuilder.pauseSession(builderId);
  }

  /**
   * Ends the attempt once the user has supplied input: closes progress and stops the builder. A
   * STOPPED report for a builder is handled below by resuming it.
   */
  private void onConnectFinished(long builderId) {
    dialogManager.dismissProgressDialog();
    sessionBuilder.stopSession(builderId);
  }

  @Override
  public void restoreState(Bundle saveState) {
    // The same result listener is set before the dialogs' listeners are restored.
    dialogManager.setResultListener(dialogResultListener);
    dialogManager.restoreDialogListeners(saveState);
  }

  @Override
  public void setServiceCallback(ClientServiceProxy clientService) {
    sessionBuilder.attachServiceBinder(clientService);
  }

  @Override
  public void onStart() {
    sessionBuilder.addListener(builderCallback);
  }

  @Override
  public void onStop() {
    sessionBuilder.removeListener(builderCallback);
  }

  private class SessionBuilderCallback implements SessionBuilder.SessionCallback {
    /**
     * A single Binder per callback gives this object one fixed binder for as long as it lives.
     */
    private final Binder binder = new Binder();

    @Override
    public IBinder asBinder() {
      return binder;
    }

    @Override
    public void onSessionStateChanged(final long builderId, final SessionBuilder.SessionPhase phase,
                                       final SessionBuilder.SessionBuilderResult result) {
      logger.trace("builderId:{}, st:{}, result:{}", builderId, phase, result);
      Activity activity = sessionHost.getActivity();

      // Every branch ignores the report when the host has no activity. UI work is posted with
      // runOnUiThread, so dialogs are touched on the main thread.
      switch (phase) {
        case INIT:
        case STARTED:
        case RESUME:
          if (activity == null) {
            return;
          }

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Same type filter as startBuilder, but now with the builder result, so a
              // waiting-for-privilege state gets its own progress text.
              if (sessionType != null && sessionType != Session.SESSION_TYPE.DESKTOP) {
                if (sessionType == Session.SESSION_TYPE.CAMERA) {
                  showConnectMessage(serverInfo, result, builderId);
                }
              } else {
                showConnectMessage(serverInfo, result, builderId);
              }
              sessionHost.onStateChanged(phase, "");
            }
          });

          break;

        case PAUSE:
          if (activity == null) {
            return;
          }
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Zero is treated as a builder that no longer exists: progress is closed and the
              // host told of the pause without a message.
              if (builderId == 0) {
                logger.error("Bad builderId, maybe SessionBuilder had already removed");
                // exception: builder not found
                dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
                sessionHost.onStateChanged(phase, "");
                return;
              }
              handleBuilderFailed(builderId, result);
            }
          });

          break;

        case STOPPED:
          if (activity == null) {
            return;
          }

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
              sessionHost.onStateChanged(phase, "");
            }
          });
          // Runs on the reporting thread, so the builder resumes without waiting for the posted UI
          // update.
          sessionBuilder.resumeSession(builderId);

          break;

        case FINISH:
          if (activity == null) {
            return;
          }

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialogManager.dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
              sessionHost.onBuilderReady(builderId);
            }
          });

          // As with STOPPED, resume is issued at once and may run before the posted runnable tells
          // the host the builder is ready.
          sessionBuilder.resumeSession(builderId);

          break;

        default:
          break;
      }
    }

    @Override
    public void onBuilderMessage(long builderId, SessionBuilder.BuilderMessage message,
                                 long option, ServerBean serverBean) {
      logger.trace("buildId:{}, msg:{}, otion:{}", builderId, message, option);

      // Messages for builder 0 are dropped. Only MSG_WAIT_PERMISSION changes the UI, replacing the
      // progress text with the wait-for-permission prompt.
      if (0 == builderId) {
        return;
      }

      if (message != null) {
        switch (message) {
          case MSG_WAIT_PERMISSION:
            final Activity activity = sessionHost.getActivity();
            if (activity != null) {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  dialogManager.showProgressDialog(null, activity.getString(R.string.connect_wait_permission), null, builderId);
                }
              });
            }
            break;
          default:
            break;
        }
      }
    }
  }

}
