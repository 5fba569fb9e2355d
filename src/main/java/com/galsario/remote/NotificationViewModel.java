/*
 * Exposes the non-system active notifications as LiveData for a screen. They are loaded once, when
 * the view model is created, and the screen can drop entries one by one as they are dismissed.
 */
package com.galsario.remote;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galsario.fulong.json.FulongNotificationJson;

import java.util.List;

public class NotificationViewModel extends AndroidViewModel {
    private MutableLiveData<List<FulongNotificationJson>> notifications = new MutableLiveData<>();

    public NotificationViewModel(Application app) {
        super(app);
        // When nothing is active the value is never set, so observers see null rather than an
        // empty list.
        List<FulongNotificationJson> tNotifications = NotificationHelper.getActiveNotifications(false);
        if (tNotifications != null && tNotifications.size() > 0) {
            notifications.setValue(tNotifications);
        }
    }

    public LiveData<List<FulongNotificationJson>> getNotifications() {
        return notifications;
    }

    public void removeNotification(FulongNotificationJson deleteNotification) {
        if (notifications == null) {
            return;
        }
        List<FulongNotificationJson> notifList  = notifications.getValue();

        if (notifList == null || notifList.size() <= 0) {
            return;
        }
        // Removes the entry in place from the ArrayList built by getActiveNotifications. setValue
        // then notifies observers, and like any LiveData setValue it must run on the main thread.
        notifList.remove(deleteNotification);
        notifications.setValue(notifList);
    }
}
