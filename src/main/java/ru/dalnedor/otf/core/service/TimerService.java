/*
 * Runs an order-ready countdown as a foreground service whose ongoing notification shows the
 * remaining time in Russian and is refreshed every minute. onStartCommand either starts a
 * CountDownTimer from the "minutes" and "deliveryType" extras or, for the "STOP" action sent by
 * the notification's button, ends the countdown. Both the stop path and onFinish reset the stored
 * order-timer minutes in Settings and remove the foreground notification. minutesLeft and
 * deliveryType are the state the timer callbacks share with getMinutesText, and formatTime builds
 * the Russian plural forms with its two helpers.
 */
package ru.dalnedor.otf.core.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.settings.LocalizationManager;
import ru.dalnedor.otf.core.settings.Settings;

public class TimerService extends Service {

    /**
     * The two ids differ, so stopForeground(true) in onFinish removes only the countdown
     * notification and the finish notice stays.
     */
    private int NOTIFICATION_TIMER_ID = 1;

    private int NOTIFICATION_FINISH_TIMER_ID = 2;

    /**
     * Every tick rewrites this, and getMinutesText reads it to build the text.
     */
    private int minutesLeft = 0;
    private int deliveryType = 0; // 0 - доставка

    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This action comes from the notification's "Закрыть" button built in getNotification.
        if(intent.getAction() != null && intent.getAction().equals("STOP")){
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            Settings.setOrderTimerMinutes(0, getApplicationContext());
            stopForeground(true);
            stopSelf();
        }else {

            // Missing extras default to 0; any deliveryType other than 0 selects the "ready"
            // wording.
            minutesLeft = intent.getIntExtra("minutes", 0);
            deliveryType = intent.getIntExtra("deliveryType", 0);
            // On Android O and later the channel has to exist before startForeground posts to it.
            createNotificationChannel();

            startForeground(NOTIFICATION_TIMER_ID, getNotification(getMinutesText(), true));

            // A new start replaces a countdown that is still running.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // The total length is minutesLeft minutes with one tick per minute; for example, 30
            // gives 1,800,000 ms.
            countDownTimer = new CountDownTimer(minutesLeft * 60000, 60000) {
                // Trace: a tick with 1,799,000 ms left gives (1,799,000 + 59,999) / 60000 = 30,
                // and one with 59,000 ms left gives 1, so the text never shows 0 minutes before
                // onFinish.
                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick comes right at start: whole minutes still left, rounded up.
                    minutesLeft = (int) ((millisUntilFinished + 59999) / 60000);
                    updateNotification();
                }

                @Override
                public void onFinish() {

                    // Follows the STOP path: the stored minutes go back to 0, the finish notice is
                    // posted, and then the service leaves the foreground and stops.
                    Settings.setOrderTimerMinutes(0, TimerService.this);
                    // Отправляем уведомление!
                    sendFinishNotification();

                    stopForeground(true);
                    stopSelf();
                }
            }.start();
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated, so the countdown
        // does not resume.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops any later tick from posting a notification after the service is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void sendFinishNotification() {

        Notification notification = new NotificationCompat.Builder(this, getPackageName() + ".timer")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(LocalizationManager.getOrderTimerFinishText(this))
                .setSmallIcon(R.drawable.ic_notify)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(LocalizationManager.getOrderTimerFinishText(this)))
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_FINISH_TIMER_ID, notification);
    }

    /**
     * A tap opens MainActivity, and the action sends STOP back to this service with request code
     * 1. dismissable sets alert-once, auto-cancel and ongoing together; every caller passes true,
     * so the minute-by-minute updates under the same id do not alert again.
     */
    private Notification getNotification(String text, boolean dismissable) {
        // Intent for notification tap action
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent stopIntent = new Intent(this, TimerService.class);
        stopIntent.setAction("STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 1, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, getPackageName() + ".timer")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .addAction(0, "Закрыть", stopPendingIntent)
                .setOnlyAlertOnce(dismissable)
                .setAutoCancel(dismissable)
                .setOngoing(dismissable)
                .build();
    }

    private String getMinutesText() {
        if (deliveryType == 0) {
            return "Ваш заказ будет доставлен приблизительно через " + formatTime(minutesLeft);
        } else {
            return "Ваш заказ будет готов через " + formatTime(minutesLeft);
        }
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_TIMER_ID, getNotification(getMinutesText(), true));
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    getPackageName() + ".timer",
                    "Таймер готовности заказа",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Under 60 only the minutes part is returned. For example, 125 gives "2 часа 5 минут" and 61
     * gives "1 час 1 минуту".
     */
    public static String formatTime(int minutes) {
        if (minutes < 60) {
            return formatMinutes(minutes);
        } else {
            int hours = minutes / 60;
            int remMinutes = minutes % 60;
            return formatHours(hours) + " " + formatMinutes(remMinutes);
        }
    }

    public static String formatMinutes(int minutes) {
        if (minutes == 0) {
            return "";
        }
        // Examples: 21 gives "21 минуту", 23 gives "23 минуты", 12 gives "12 минут" and 25 gives
        // "25 минут".
        int lastDigit = minutes % 10;
        int lastTwoDigits = minutes % 100;
        // 11-14 always take the genitive plural
        if (lastDigit >= 5 || lastDigit == 0 || (lastTwoDigits >= 11 && lastTwoDigits <= 14)) {
            return minutes + " минут";
        } else if (lastDigit == 1) {
            return minutes + " минуту";
        } else {
            return minutes + " минуты";
        }
    }

    /**
     * Follows the same rule as formatMinutes but has no zero check, so 0 gives "0 часов";
     * formatTime only calls it with at least 1.
     */
    public static String formatHours(int hours) {
        int lastDigit = hours % 10;
        int lastTwoDigits = hours % 100;
        // 11-14 always take the genitive plural
        if (lastDigit >= 5 || lastDigit == 0 || (lastTwoDigits >= 11 && lastTwoDigits <= 14)) {
            return hours + " часов";
        } else if (lastDigit == 1) {
            return hours + " час";
        } else {
            return hours + " часа";
        }
    }
}
