/*
 * Posts the stored notification through the service's NotificationManager under the stored id when
 * run; posting again with the same id replaces the notification already shown rather than adding a
 * second one.
 */
package app.foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotifyForegroundRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;
    public final Notification notification;

    public NotifyForegroundRunnable(
            SystemForegroundService service,
            int notificationId,
            Notification notification) {
        this.service = service;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public final void run() {
        this.service.mNotificationManager.notify(this.notificationId, this.notification);
    }
}
