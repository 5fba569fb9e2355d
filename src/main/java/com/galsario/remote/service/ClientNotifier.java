/*
 * Keeps the client's single status-bar notification, id 1, in line with session and transfer
 * state. attachService must run first to create the channel, pending intents and two builders;
 * every show, clear and update call then goes through refreshNotification, which picks a builder
 * and posts or cancels. With a service attached, posting promotes it to the foreground and
 * cancelling takes it out; otherwise the NotificationManager is called directly.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galsario.remote.FileTransferActivity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.builder.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNotifier {

    private final Logger logger = LoggerFactory.getLogger("ST-Remote");
    private NotificationManager notificationManager;
    /**
     * When set, posting and cancelling go through startForeground and stopForeground rather than
     * the manager.
     */
    private Service service;
    /**
     * Used for the transfer state; it gets no content intent until refreshNotification sets one
     * from the session type.
     */
    private NotificationCompat.Builder foregroundBuilder;
    /**
     * Used for the session-only state; tapping it opens MainActivity.
     */
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent sessionIntent;
    private PendingIntent fileTransferIntent;

    public ClientNotifier() {

    }

    /**
     * Both builders stay null until this runs, so earlier refreshes post nothing. On API 26 and
     * above the CH1 channel is created before any builder posts to it, since notifications on a
     * missing channel are not shown.
     */
    public void attachService(Context context, Service service) {
        this.service = service;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            //IMPORTANCE_MIN or IMPORTANCE_NONE will not be rendered in the status bar.
            NotificationChannel mChannel = new NotificationChannel("CH1", context.getResources().getString(R.string.channel_name), importance);
            mChannel.setDescription(context.getResources().getString(R.string.channel_des));
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setAction("android.intent.action.VIEW");

        Intent sessionIntent = new Intent(context, SessionSingleActivity.class);
        sessionIntent.setAction("android.intent.action.VIEW");

        Intent flagIntent = new Intent(context, ClientService.class);
        flagIntent.setAction(Intent.ACTION_DELETE);

        Intent fileTransferIntent = new Intent(context, FileTransferActivity.class);
        sessionIntent.setAction("android.intent.action.VIEW");

        // All pending intents use request code 0 and no flags; their target components differ, so
        // each resolves to its own PendingIntent.
        PendingIntent mainPintent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        this.sessionIntent = PendingIntent.getActivity(context, 0, sessionIntent, 0);
        PendingIntent flagPintent = PendingIntent.getService(context, 0, flagIntent, 0);
        this.fileTransferIntent = PendingIntent.getActivity(context, 0, fileTransferIntent, 0);

        this.foregroundBuilder = new NotificationCompat.Builder(context, "CH1");
        this.foregroundBuilder.setOngoing(true);
        this.foregroundBuilder.setContentTitle(context.getString(R.string.app_name));
        this.foregroundBuilder.setContentText(context.getString(R.string.notify_session_content));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.foregroundBuilder.setSmallIcon(R.drawable.icon_service_notifier);
        } else {
            this.foregroundBuilder.setSmallIcon(R.drawable.icon_service_notifier);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.foregroundBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        this.notificationBuilder = new NotificationCompat.Builder(context, "CH1");
        this.notificationBuilder.setContentIntent(mainPintent);
        this.notificationBuilder.setOngoing(true);
        this.notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        this.notificationBuilder.setContentText(context.getString(R.string.notify_session_content));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.notificationBuilder.setSmallIcon(R.drawable.icon_service_notifier);
        } else {
            this.notificationBuilder.setSmallIcon(R.drawable.icon_service_notifier);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
    }

    /**
     * cancelAll removes every notification this app posted; with the manager nulled, later posts
     * work only through an attached service until attachService runs again.
     */
    public void cancelNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
            notificationManager = null;
        }
    }

    /**
     * Clear and show both pass false twice, so each cancels notification 1; showPausedNotification
     * and showResumedNotification both post the session notification.
     */
    void clearSessionNotification(Session.SESSION_TYPE type) {
        refreshNotification(false, false, type);
    }

    void showSessionNotification(Session.SESSION_TYPE type) {
        refreshNotification(false, false, type);
    }

    /**
     * Posts the transfer notification, tapped through to the screen chosen by type.
     */
    void showFileTransferNotification(Session.SESSION_TYPE type) {
        refreshNotification(true, false, type);
    }

    void showPausedNotification(Session.SESSION_TYPE type) {
        refreshNotification(false, true, type);
    }

    void showResumedNotification(Session.SESSION_TYPE type) {
        refreshNotification(false, true, type);
    }

    /**
     * Transfers win over sessions: (0, 0) cancels, (2, 1) posts the transfer notification, (2, 0)
     * the session one, and negative counts count as none, so (-1, 0) cancels.
     */
    void updateNotificationFor(int sessionCnt, int transferCnt, Session.SESSION_TYPE type) {
        if (sessionCnt <= 0 && transferCnt <= 0) {
            refreshNotification(false, false, type);
        } else if (transferCnt > 0) {
            refreshNotification(true, false, type);
        } else if (sessionCnt > 0) {
            refreshNotification(false, true, type);
        } else {
            refreshNotification(false, false, type);
        }
    }

    /**
     * The transfer notification is built second, so it replaces the session one when both flags
     * are true. FILE_TRANSFER taps open FileTransferActivity; any other or null type opens
     * SessionSingleActivity. When nothing is built, including before attachService, notification 1
     * is cancelled.
     */
    private void refreshNotification(boolean trans, boolean session, Session.SESSION_TYPE type) {
        Notification notification = null;
        if (session && notificationBuilder != null) {
            notification = notificationBuilder.build();
        }

        if (trans && foregroundBuilder != null) {
            if (type != null && Session.SESSION_TYPE.FILE_TRANSFER == type) {
                this.foregroundBuilder.setContentIntent(fileTransferIntent);
            } else {
                this.foregroundBuilder.setContentIntent(sessionIntent);
            }
            notification = foregroundBuilder.build();
        }

        if (notification != null) {
            postNotification(1, notification);
        } else {
            cancelNotification(1);
        }
    }

    /**
     * startForeground both shows the notification and keeps the service in the foreground; with no
     * service and no manager the notification is silently dropped.
     */
    private void postNotification(int id, Notification notification) {
        if (this.service != null) {
            this.service.startForeground(id, notification);
        } else if (this.notificationManager != null) {
            this.notificationManager.notify(id, notification);
        }
    }

    /**
     * stopForeground(true) removes the foreground notification whatever id is given; exceptions
     * are logged, not thrown, so refreshes carry on.
     */
    protected void cancelNotification(int id) {
        if (this.service != null) {
            try {
                this.service.stopForeground(true);
            } catch (Exception e) {
                logger.warn("ClientNotifier cancel exception:\n" , e);
            }
        } else if (this.notificationManager != null) {
            this.notificationManager.cancel(id);
        }
    }
}
