// Stand-in for the push library's com.google.firebase.messaging.FirebaseMessagingService: only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's push service (declared in the manifest with an ACTION_MESSAGING_EVENT filter).
 * Each start intent is one event, handled on the main thread: EXTRA_NEW_TOKEN gives onNewToken,
 * otherwise the string extras are a message (EXTRA_FROM and EXTRA_MESSAGE_ID aside, they are its data).
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MESSAGE_ID = "google.message_id";

    private static final String TAG = "PushService";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.initialize(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) handleEvent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void handleEvent(Intent intent) {
        String token = intent.getStringExtra(EXTRA_NEW_TOKEN);
        if (token != null) {
            onNewToken(token);
            return;
        }
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals(EXTRA_FROM) && !key.equals(EXTRA_MESSAGE_ID)) {
                    data.put(key, (String) value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM),
                intent.getStringExtra(EXTRA_MESSAGE_ID), data));
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Hands a freshly minted token to the app's push service. */
    static void deliverNewToken(Context context, String token) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_NEW_TOKEN, token);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // e.g. background start restrictions: the token stays stored and getToken() still returns it
            Log.w(TAG, "new token not delivered", e);
        }
    }
}
