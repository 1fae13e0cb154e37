/*
 * Shows and updates upload progress notifications keyed by id. A map remembers each notification
 * it has posted. showNotification creates a notification only once per id, and updateProgress
 * changes that notification's progress bar and reposts it. cancel removes both the system
 * notification and the map entry.
 */
package com.lanvotia.colavideo.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.lanvotia.colavideo.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {
    private Context mContext = null;


    private NotificationManager manager = null;
    private Map<Integer, Notification> map = null;

    public NotificationUtil(Context context) {
        mContext = context;
        manager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        map = new HashMap<>();
    }


    /**
     * @param notificationId the notification id
     */
    @SuppressWarnings("deprecation")
    public void showNotification(int notificationId) {
        // A repeat call for an id already shown does nothing, so the current progress is kept.
        if (!map.containsKey(notificationId)) {
            Notification notification = new Notification();
            notification.tickerText = "正在上传";
            notification.when = System.currentTimeMillis();
            notification.icon = R.mipmap.ic_launcher;
            // The notification stays when the user clears notifications; only cancel removes it.
            notification.flags = Notification.FLAG_NO_CLEAR;

            RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                    R.layout.upload_notification);
            notification.contentView = contentView;

            //发送通知
            manager.notify(notificationId, notification);
            map.put(notificationId, notification);
        }
    }

    /**
     * @param notificationId the notification id
     */
    public void cancel(int notificationId) {
        manager.cancel(notificationId);
        map.remove(notificationId);
    }

    /**
     * Update progress.
     *
     * @param notificationId the notification id
     * @param progress       the progress
     */
    public void updateProgress(int notificationId, int progress) {
        Notification notify = map.get(notificationId);
        if (notify != null) {
            // The maximum is fixed at 100, so progress is read as a percentage; ids that were
            // never shown or were already cancelled are ignored.
            notify.contentView.setProgressBar(R.id.pbar, 100, progress, false);
            manager.notify(notificationId, notify);
        }
    }

}
