/*
 * Foreground service the screen wrapper starts just before building a capturer and stops when
 * capture ends. On Android 10 and later, onCreate builds a notification, creates its channel and
 * promotes the service to the foreground with it; on older versions onCreate does nothing more.
 */
package org.jaltavia.sdk.vcap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.jaltavia.R;

public class BRTCScreenMediaService extends Service {

    /**
     * One id is shared by the builder and the channel, so the notification posts into the channel
     * made here.
     */
    private final String NOTIFICATION_CHANNEL_ID = "com.baijiayun.brtc.apiexample.MediaService";
    private final String NOTIFICATION_CHANNEL_NAME = "com.baijiayun.brtc.apiexample.channel_name";
    private final String NOTIFICATION_CHANNEL_DESC = "com.baijiayun.brtc.apiexample.channel_desc";

    public BRTCScreenMediaService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startNotification();
    }

    /*Android 10.0以上适配*/
    public void startNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android10.0以上适配
            // 1. 设置点击前台服务通知默认通知页面
            Intent notificationIntent = new Intent(this, BRTCScreenMediaService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_foreground))
                    .setSmallIcon(R.drawable.ic_launcher_foreground)
                    .setContentTitle("屏幕共享进行中")
                    .setContentText("屏幕共享进行中")
                    .setContentIntent(pendingIntent).build();

            // 2. 建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            // 3. 启动前台服务
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
 }
