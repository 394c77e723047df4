/*
 * Posts a local notification with a title, text and tap action. The constructor registers the
 * "pushMessage" channel on Android 8.0 and later, and sendSubscribeMsg builds every notification
 * on that same channel id, so the two strings must stay equal for the notification to show on
 * those versions. Each call posts under the same notification id, so a new message replaces one
 * still showing.
 */
package com.ixrovio.kidgame.util.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixrovio.kidgame.R;

public class NotifyUtil {

    private static final String TAG = "log_NotifyUtil";
    private Context mContext;

    public NotifyUtil(Context context) {
        this.mContext = context;
        createNotificationChannel();
    }

    /**
     * Channels exist only from API 26; on older versions NotificationCompat ignores the channel id
     * given to the builder.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 推送消息
            String channelId = "pushMessage";
            String channelName = "推送消息";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists does not add a second channel, so each new
        // NotifyUtil can call this again.
        notificationManager.createNotificationChannel(channel);
    }


    public void sendSubscribeMsg(PendingIntent intent, String title, String content) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "pushMessage")
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(Color.parseColor("#ff1111"))
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        notification = builder.build();
        // The fixed id 1 makes each call replace the previous notification instead of stacking it;
        // auto-cancel removes it once it is tapped and the intent fires.
        manager.notify(1, notification);
    }
}
