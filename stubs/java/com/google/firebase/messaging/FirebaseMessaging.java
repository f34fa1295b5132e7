// Stand-in for the push library's com.google.firebase.messaging.FirebaseMessaging: only the members this app calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The device's push token: a random UUID kept in the app's SharedPreferences until deleteToken().
 * Minting a new one also hands it to the app's push service (onNewToken).
 * Needs initialize(Context) first: the app calls it in Application.onCreate, and the push
 * service calls it when created.
 */
public class FirebaseMessaging {
    private static final String PREFS = "push_messaging";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOPICS = "topics";

    private static volatile FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new FirebaseMessaging(app);
    }

    public static FirebaseMessaging getInstance() {
        FirebaseMessaging current = instance;
        if (current == null) {
            throw new IllegalStateException("FirebaseMessaging.initialize(Context) has not been called");
        }
        return current;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Task<String> getToken() {
        String token;
        boolean minted = false;
        synchronized (FirebaseMessaging.class) {
            token = prefs().getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs().edit().putString(KEY_TOKEN, token).commit();
                minted = true;
            }
        }
        if (minted) FirebaseMessagingService.deliverNewToken(context, token);
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        synchronized (FirebaseMessaging.class) {
            prefs().edit().remove(KEY_TOKEN).commit();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (FirebaseMessaging.class) {
            Set<String> topics = new HashSet<>(prefs().getStringSet(KEY_TOPICS, new HashSet<>()));
            topics.add(topic);
            prefs().edit().putStringSet(KEY_TOPICS, topics).commit();
        }
        return Tasks.forResult(null);
    }
}
