/*
 * Static helpers that start, restart and query the single RightPostureService, post its foreground
 * notification, its alarm and angle notifications and the eye-care toast, and tint drawables. The
 * on/off flag for each feature lives in YTSharedPreference. The start helpers set a flag, then
 * stop and restart the service so it rereads its settings, while stopService only clears a flag,
 * which the service loop checks on every pass. Alarm and angle notifications share MESSAGE_ID, so
 * a newer one replaces whichever is showing, and the close and skip receivers get that id as the
 * "notificationId" extra.
 */
package com.zennovex.posturealarm.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zennovex.posturealarm.R;
import com.zennovex.posturealarm.activity.IntroActivity;
import com.zennovex.posturealarm.receiver.YTAlarmNotificationSkipReceiver;
import com.zennovex.posturealarm.receiver.YTNotificationCloseReceiver;
import com.zennovex.posturealarm.service.RightPostureService;

/**
 * Has only static members and is never instantiated here; mImageViewEye is the only mutable state
 * and is shared by every toast call.
 */
public class YTAndroidUtil
{

    // ####################################################################################
    //   Variable
    // ####################################################################################

    private static ImageView mImageViewEye;

    // 알림용 고유 ID
    private final static int MESSAGE_ID = 2;



    // ####################################################################################
    //   Public Method
    // ####################################################################################

    /**
     * MainService 실행 여부 리턴
     */
    public static boolean isMainServiceRunning(Context context)
    {
        // Asks the system for its list of running services and matches by fully qualified class
        // name, so any instance of RightPostureService counts.
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (RightPostureService.class.getName().equals(service.service.getClassName()))
            {
                // Returns on the first match; an empty list or no match falls through to false.
                return true;
            }
        }
        return false;
    }


    /**
     * 각각의 Service 실행 여부 리턴
     */
    public static boolean isServiceOn(Context context, YTSharedPreference.Key keyValue)
    {
        // A missing key counts as on, the same default that the service loop uses when it reads
        // its three *_SERVICE_IS_ON flags.
        return YTSharedPreference.get(context, keyValue, true);
    }


    public static String getAppVersion(Context context)
    {
        PackageInfo packageInfo;
        try
        {
            // Flag 0 asks for no extra package data, since only versionName is read.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            // Callers get null rather than an exception when the lookup fails, so they must handle
            // a null version.
            return null;
        }
    }


    /**
     * 모든 Service 실행 시작
     */
    public static void startAllService(Context context)
    {
        // 각 서비스 On/Off 여부
        YTSharedPreference.put(context, YTSharedPreference.Key.ALARM_SERVICE_IS_ON, true);
        YTSharedPreference.put(context, YTSharedPreference.Key.ANGLE_SERVICE_IS_ON, true);
        YTSharedPreference.put(context, YTSharedPreference.Key.EYE_CARE_SERVICE_IS_ON, true);

        // Service 재시작
        Intent intent = new Intent(context, RightPostureService.class);
        // Stopping first ends the running instance, so the next start runs onCreate and
        // onStartCommand again. The worker loop reads times, interval, holding and waiting values
        // only once per start, so without this restart it would not see changed settings.
        context.stopService(intent);

        // Build.VERSION_CODES.O : 안드로이드 8.0 버전
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On Android 8.0 and later this start obliges the service to call startForeground
            // promptly, which its onCreate does through startForegroundService below.
            context.startForegroundService(intent);
        } else
        {
            context.startService(intent);
        }
    }


    /**
     * 각각의 Service 실행 시작
     */
    public static void startService(Context context, YTSharedPreference.Key keyValue)
    {
        // 각 서비스 On/Off 여부
        YTSharedPreference.put(context, keyValue, true);

        // Service 재시작
        Intent intent = new Intent(context, RightPostureService.class);
        // Same restart as in startAllService, so only the given feature's flag changes before the
        // service reloads its settings.
        context.stopService(intent);

        // Build.VERSION_CODES.O : 안드로이드 8.0 버전
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        } else
        {
            context.startService(intent);
        }
    }


    /**
     * 각각의 Service 실행 중지
     */
    public static void stopService(Context context, YTSharedPreference.Key keyValue)
    {
        // The service keeps running; its loop skips this feature on its next pass, which comes at
        // most about five seconds later.
        YTSharedPreference.put(context, keyValue, false);
    }


    /**
     * Called from RightPostureService.onCreate on API 26 and above to turn the service into a
     * foreground service with a persistent notification.
     */
    public static void startForegroundService(Service service)
    {
        // 서비스를 포그라운드로 실행하기 위해 알림 채널을 만들고 알림을 등록한다

        // Notification Manager Section --------------------------------------------------------------------------------
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Uses default importance with no sound, so the persistent notification stays silent.
            NotificationChannel channel = new NotificationChannel(YTConfig.serviceChannelID, "Posture Alarm Service", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(service, YTConfig.serviceChannelID)
                .setSmallIcon(R.drawable
                        .alarm_notification_icon)     // Notification bar drawable icon
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setSummaryText(service.getString(R.string.yt_ForegroundServiceSummaryMessage))
                        .setBigContentTitle(service.getString(R.string.yt_ForegroundServiceMessage)))
                .build();
        // Id 922 differs from MESSAGE_ID, so alarm and angle notifications, and the delayed
        // cancel, never touch the foreground notification.
        service.startForeground(922, notification);
    }


    /**
     * 색상을 변경
     */
    public static Drawable changeDrawableColor(Context context, int resourceId, String colorString)
    {
        Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), resourceId);

        // The copy starts at the top-left corner and is one pixel smaller on each side, so a 96x96
        // bitmap becomes 95x95.
        int width = bmpOriginal.getWidth() - 1;
        int height = bmpOriginal.getHeight() - 1;
        Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal, 0, 0, width, height);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmpResult);
        canvas.drawBitmap(bmpResult, 0f, 0f, paint);

        Drawable drawable = new BitmapDrawable(context.getResources(), bmpResult);
        // SRC_IN keeps the bitmap's alpha and paints every visible pixel in the parsed color.
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        ColorFilter filter = new PorterDuffColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN);
        drawable.setColorFilter(filter);

        return drawable;
    }


    /**
     * Same steps as the String overload, but it takes an already packed ARGB color int.
     */
    public static Drawable changeDrawableColor(Context context, int resourceId, int startColor)
    {
        Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), resourceId);

        int width = bmpOriginal.getWidth() - 1;
        int height = bmpOriginal.getHeight() - 1;
        Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal, 0, 0, width, height);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmpResult);
        canvas.drawBitmap(bmpResult, 0f, 0f, paint);

        Drawable drawable = new BitmapDrawable(context.getResources(), bmpResult);
        ColorFilter filter = new PorterDuffColorFilter(startColor, PorterDuff.Mode.SRC_IN);
        drawable.setColorFilter(filter);

        return drawable;
    }


    public static void showEyeCareServiceToast(Context context)
    {
        YTLog.v("postDelayed VISIBLE");
        // The ImageView is built once, with the first context passed in, and the same view is
        // reused for every later toast.
        if (mImageViewEye == null)
        {
            // Toast 관련 처리 부분
            mImageViewEye = new ImageView(context);
            mImageViewEye.setImageResource(R.drawable.ic_visibility_black_24dp);
            // An alpha of 80 out of 255 draws the eye icon at about 31% opacity.
            mImageViewEye.setImageAlpha(80);    // Range : 0~255
        }

        // The text is empty because setView replaces the content. A Toast needs a Looper thread,
        // which is why the service posts this call to the main looper.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setView(mImageViewEye);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static void showAlarmServiceNotification(Context context, boolean isRemind)
    {
        //====================
        // Value(SharedPreference 값을 꺼내오는 부분)
        //====================
        String serverMessage = YTSharedPreference.get(context, YTSharedPreference.Key.ALARM_SERVICE_MESSAGE, context.getString(R.string.yt_AlarmServiceMessageContent));
        // Value in milliseconds, used as both the pause and the vibration length below.
        int vibrationTime = YTSharedPreference.get(context, YTSharedPreference.Key.VIBRATE_TIME, YTConfig.INIT_VIBRATE_TIME);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alarm_notification_large_icon);
        // Tapping the notification opens IntroActivity.
        Intent intent = new Intent();

        // App를 실행하는 부분
        intent.setClass(context, IntroActivity.class);

        // Pending Intent(Skip 처리)
        final Intent skipNotificationIntent = new Intent(context, YTAlarmNotificationSkipReceiver.class);

        // 알림 id를 넣어준다
        skipNotificationIntent.putExtra("notificationId", MESSAGE_ID);

        // Pending Intent(Close 처리)
        final Intent closeNotificationIntent = new Intent(context, YTNotificationCloseReceiver.class);
        // Both receivers get the same id, so each can cancel the notification posted below.
        closeNotificationIntent.putExtra("notificationId", MESSAGE_ID);

        // 알림을 클릭했을 때 다시 앱으로 전환되기 위한 PendingIntent 생성
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        PendingIntent skipIntent;
        // With isRemind true, the skip button sends the close broadcast, so both buttons only
        // close the notification. The two broadcasts stay separate PendingIntents despite sharing
        // request code 0, because they target different receiver classes. FLAG_UPDATE_CURRENT
        // refreshes their extras.
        if (isRemind)
            skipIntent = PendingIntent.getBroadcast(context, 0, closeNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        else
            skipIntent = PendingIntent.getBroadcast(context, 0, skipNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 0, closeNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification Manager Section --------------------------------------------------------------------------------
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(YTConfig.alarmChannelID, "Posture Alarm", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null,null);

            // With the default of 500, the pattern waits 500 ms and then vibrates once for 500 ms.
            long[] vibrationPattern = new long[2]; // pause and one vibrate
            vibrationPattern[0] = vibrationTime; // pause
            vibrationPattern[1] = vibrationTime; // vibrate time

            channel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, YTConfig.alarmChannelID)
                .addAction(R.drawable.ic_alarm_off_black_24dp, context.getString(R.string.yt_SkipNextAlarm), skipIntent)   // 다음 알람 건너뛰기
                .addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.yt_Close), closeIntent)    // 알림 닫기

                .setSmallIcon(R.drawable.ic_stat_ic_accessibility)        // Notification bar drawable icon

                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(serverMessage)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Reusing MESSAGE_ID replaces any alarm or angle notification still showing instead of
        // stacking a new one.
        notificationManager.notify(MESSAGE_ID, notification);
    }


    public static void showAngleServiceNotification(Context context)
    {
        // SharedPreference 값을 꺼내오는 부분 ----------------------------------------------------------------------------------
        String serverMessage = YTSharedPreference.get(context, YTSharedPreference.Key.ANGLE_SERVICE_MESSAGE, context.getString(R.string.yt_AngleServiceMessageContent));

        // Push Section --------------------------------------------------------------------------------
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.angle_notification_large_icon);
        Intent intent = new Intent();

        // App를 실행하는 부분
        intent.setClass(context, IntroActivity.class);

        // 알림을 클릭했을 때 다시 앱으로 전환되기 위한 PendingIntent 생성
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);





        // Pending Intent(close 처리)
        final Intent closeNotificationIntent = new Intent(context, YTNotificationCloseReceiver.class);

        // 알림 id를 넣어준다
        closeNotificationIntent.putExtra("notificationId", MESSAGE_ID);

        // Request code 0 and the same receiver as the alarm close action, so this call updates
        // that shared PendingIntent rather than making a second one.
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(context, 0, closeNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);





        // Notification Manager Section --------------------------------------------------------------------------------
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // High importance with no sound, so any alert comes from the channel's heads-up
            // display rather than a tone.
            NotificationChannel channel = new NotificationChannel(YTConfig.angleChannelID, "Angle Alarm", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, YTConfig.angleChannelID)
                .addAction(R.drawable.ic_close_black_24dp, context.getString(R.string.yt_Close), pendingCloseIntent)    // 알림 닫기
                .setSmallIcon(R.drawable.ic_stat_ic_screen_rotation)        // Notification bar drawable icon

                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(serverMessage)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Replaces any notification that holds MESSAGE_ID, including an unread alarm notification.
        notificationManager.notify(MESSAGE_ID, notification);

        // 2.5초 후 notification 자동 종료
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                YTLog.v("postDelayed");
                // Runs on the main looper 2.5 seconds after posting and cancels whatever holds
                // MESSAGE_ID at that moment. That may be an alarm notification posted in the
                // meantime.
                notificationManager.cancel(MESSAGE_ID);
            }
        }, 2500);
    }
}
