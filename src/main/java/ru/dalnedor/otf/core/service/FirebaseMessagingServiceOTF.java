/*
 * Receives Firebase Cloud Messaging data messages, saves each one, and turns it into a system
 * notification that opens SplashActivity; it also sends refreshed device tokens to the app's
 * server. onMessageReceived reads the title, body, image URL, channel and numeric action fields
 * from the data map and saves the push through NotificationEntityRepository. It then either waits
 * for Glide to fetch the image or posts at once, in both cases through createNotificationChannel
 * followed by sendNotification. An actionType of 1300 also starts a repeating vibration on a
 * main-thread Handler, which stopVibration() ends through the static flag and Vibrator it shares
 * with that loop. onNewToken stores the token, subscribes to the "android" topic, and then either
 * deletes the token on a first launch or sends the current token to the server through
 * updateFirebaseToken.
 */
package ru.dalnedor.otf.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.koin.java.KoinJavaComponent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.App;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.core.model.request.SetDeviceTokenRequest;
import ru.dalnedor.otf.core.model.response.SetDeviceTokenResponse;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.StatisticsRepository;
import ru.dalnedor.otf.data.database.entity.NotificationEntity;
import ru.dalnedor.otf.data.database.repository.NotificationEntityRepository;

public class FirebaseMessagingServiceOTF extends FirebaseMessagingService {

    private static final String TAG = "otf_FCM";

    /**
     * Both repositories are resolved from the Koin container when the service instance is
     * constructed, not on each message.
     */
    private final StatisticsRepository statisticsRepository = KoinJavaComponent.get(StatisticsRepository.class);
    private final NotificationEntityRepository notificationRepository = KoinJavaComponent.get(NotificationEntityRepository.class);

    private Bitmap bitmap;
    /**
     * Static so that stopVibration(), which has no service instance, reaches the same Vibrator and
     * flag that the running loop checks; onMessageReceived resets the flag to false so a new push
     * can vibrate again after an earlier stop.
     */
    private static Vibrator vibrator;
    private static boolean stopVibration = false;
    /**
     * Posts to the main looper, so the vibration loop keeps running on the main thread after
     * onMessageReceived has returned.
     */
    private Handler vibrationHandler = new Handler(Looper.getMainLooper());
    private Runnable vibrationRunnable;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        statisticsRepository.logNotificationReceived();
        stopVibration = false;

        Log.d(TAG, "From: " + message.getFrom());

        // Сами данные лежат здесь
        Map<String, String> data = message.getData();
        Log.d(TAG, "Data: " + data.toString());

        // достаем наше содержимое!
        String imageUri = data.get("imageUrl");
        String title = data.get("title");
        String text = data.get("body");
        String channelName = data.get("channel");
        int actionType = 0;
        // A missing key leaves 0, but a present non-numeric value makes parseInt throw
        // NumberFormatException, which ends onMessageReceived before the push is saved or posted.
        if(data.containsKey("actionType")) actionType = Integer.parseInt(data.get("actionType"));
        int actionID = 0;
        if(data.containsKey("actionID")) actionID = Integer.parseInt(data.get("actionID"));
        // Stored for the current project, so the notification list and the profile badge see it.
        notificationRepository.savePush(NotificationEntity.fromPush(Objects.hashCode(message.getMessageId()),
                App.Companion.getAppID(), title, text, imageUri, actionType));

        // Copies are needed because actionType and actionID are reassigned above, so they cannot
        // be captured by the anonymous Glide target.
        int finalActionType = actionType;
        int finalActionID = actionID;
        // With an image URL, the notification is posted only after the download, with the image
        // if it came.
        if (imageUri != null && !imageUri.isEmpty()) {
            // Glide loads asynchronously, so onMessageReceived returns, and the 1300 vibration
            // check below runs, before either callback fires.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Now, after image download, send the notification with the image
                            String channelId = createNotificationChannel(channelName);
                            sendNotification(resource, title, text, finalActionType, finalActionID, channelId);
                        }

                        // A failed download still posts the notification, without the image.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            sendNotification(null, title, text, finalActionType, finalActionID, createNotificationChannel(channelName));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            String channelId = createNotificationChannel(channelName);
            sendNotification(null, title, text, actionType, actionID, channelId);
        }

        // On the image path the vibration starts right away and does not wait for the notification
        // to appear.
        if(actionType == 1300){
            startVibration();
        }
    }

    /**
     * Returns the channel id the notification should use: the package name plus ".order_status"
     * when the payload's channel is exactly "order_status", and the package name plus ".promo"
     * otherwise, including when it is null. On Android O and later it also registers that channel
     * with a localized name, and for an id that already exists this call only updates the name.
     * Below O the channelName argument is ignored and the promo id is still returned.
     */
    private String createNotificationChannel(String channelName) {
        String channelId = getPackageName() + ".promo";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (channelName != null && channelName.equals("order_status")){
                channelName = getString(R.string.notifications_chanel_order_status);
                channelId = getPackageName() + ".order_status";
            }else{
                channelName = getString(R.string.notifications_chanel_promo);
            }

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }

    /**
     * Builds and posts one notification whose tap starts SplashActivity with the action fields as
     * extras. bitmap may be null; when it is present, it serves as both the large icon and the
     * expanded big picture.
     */
    private void sendNotification(Bitmap bitmap, String title, String contentText, int actionType, int actionID, String channelId) {
        Log.d(TAG, "begin sendNotification method. title: " + title + "; contentText: " + contentText);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Создание интента для открытия приложения
        Intent appIntent = new Intent(this, SplashActivity.class);

        // NEW_TASK is required because a service, not an activity, starts this intent; CLEAR_TASK
        // removes any existing task, so the app starts again from the splash screen.
        appIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // These extras are set before contentText is null-checked below, so "order_info" carries
        // null when the push had no body.
        appIntent.putExtra("stopVibration", true);
        appIntent.putExtra("opened_from_notification", true);
        appIntent.putExtra("action_type", actionType);
        appIntent.putExtra("action_id", actionID);
        appIntent.putExtra("order_info", contentText);
        // Each notification gets its own request code, so each tap delivers its own extras.
        int notificationId = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, appIntent, PendingIntent.FLAG_IMMUTABLE);


        if(contentText == null) contentText = "";

        // Привязка звука к уведомлению
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title != null ? title : "")
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        // изображение в уведомлении самое главное!
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            // Without a bitmap, the expanded view uses BigTextStyle instead of a picture.
            builder.setStyle(new NotificationCompat.BigTextStyle());
        }

        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "on new token called.");
        Log.d(TAG, "Firebase token: " + token);
        Settings.setFirebaseToken(token, this);

        // Подписка на канал для массовых уведомлений
        FirebaseMessaging.getInstance().subscribeToTopic("android");
        Log.d(TAG, "Firebase token update called.");

        // возможно это первый запуск приложения?
        SharedPreferences prefs = getSharedPreferences("FB_Check_Reinstall", MODE_PRIVATE);
        // The default of true makes a missing flag count as a first launch. The flag is written
        // false before deleteToken runs, so a failed delete is not retried on a later token
        // refresh.
        if (prefs.getBoolean("is_first_launch", true)) {
            Log.d("otf_fcm", "Это первый запуск приложения.");
            // При переустановке удаляем старый токен
            prefs.edit().putBoolean("is_first_launch", false).apply(); // Отметить, что первый запуск был выполнен
            // After a successful delete, only getToken() is called and its result is not used
            // here, so this path never calls updateFirebaseToken itself.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d("otf_fcm", "Token deleted successfully");
                    // Запросить новый токен
                    FirebaseMessaging.getInstance().getToken();
                }
            });
        } else {
            // Токен не был удален, просто продолжаем работу
            Log.d("otf_fcm", "Приложение уже запускалось.");
            // Regular token retrieval
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::updateFirebaseToken);
        }
    }

    /**
     * Sends the stored user id together with the token to the server asynchronously through
     * Retrofit. An HTTP error, an empty body, a false success flag or a network failure is only
     * logged, with no retry. Only a fully successful reply stores the returned client id as the
     * user id, so the server's answer can replace the local one.
     */
    private void updateFirebaseToken(String token) {
        SetDeviceTokenRequest setDeviceTokenRequest = new SetDeviceTokenRequest(Settings.getUserID(this), token);
        Call<SetDeviceTokenResponse> callDeviceToken = App.Companion.getApi().setDeviceToken(setDeviceTokenRequest);
        callDeviceToken.enqueue(new Callback<SetDeviceTokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<SetDeviceTokenResponse> call, @NonNull Response<SetDeviceTokenResponse> response) {
                if (!response.isSuccessful()) {
                    Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.errorBody());
                    return;
                }
                if (response.body() == null) {
                    Log.e("OTF_", "Ошибка обновления токена на сервере: пустой ответ от сервера");
                    return;
                }
                if (!response.body().isSuccess()) {
                    Log.e("OTF_", "Ошибка обновления токена на сервере: " + response.body().errDescription);
                    return;
                }
                // Даже если пришел штатный ответ, то перепроверяем userID
                Settings.setUserID(response.body().getClientID(), FirebaseMessagingServiceOTF.this.getApplicationContext());
            }

            @Override
            public void onFailure(@NonNull Call<SetDeviceTokenResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                Log.e("OTF_", "Ошибка обновления токена на сервере: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Buzzes for 500 ms once a second through the main-thread handler. Trace: the runs with count
     * 0 to 9 each vibrate and reschedule themselves, and the eleventh run sees count 10, cancels
     * and stops, giving at most ten buzzes over about ten seconds. The loop also ends on the first
     * run after stopVibration() sets the flag. Devices without a vibrator skip the loop entirely.
     */
    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrationRunnable = new Runnable() {
                // The counter belongs to each runnable, so every startVibration call gets its own
                // limit of ten runs.
                private int count = 0;

                @Override
                public void run() {
                    if (stopVibration || count >= 10) {
                        vibrator.cancel();
                        return;
                    }

                    Log.d("Vibrator", "vibration...");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }

                    count++;

                    // Schedule the next run
                    vibrationHandler.postDelayed(this, 1000);
                }
            };

            // Start the initial run
            vibrationHandler.post(vibrationRunnable);
        }
    }

    /**
     * Static so other components can end the vibration without a service instance. The flag stops
     * the loop at its next run, and cancel() cuts off the buzz in progress; while startVibration
     * has never run, only the flag is set.
     */
    public static void stopVibration() {
        stopVibration = true;
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
