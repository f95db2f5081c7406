/*
 * Sends and receives broadcasts within the app. Senders pin each intent to this app's package
 * before sending. Receivers are registered as not exported on the application context. The local
 * variants delegate to these same methods.
 */
package com.brivitra.patientengagement.core.utilities.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * The app's broadcasts: each stays inside the app's own package, and receivers are not exported.
 * The local forms are the same in-app broadcasts.
 */
public class BroadcastManager {

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // setPackage changes the caller's intent, so an intent that is reused stays pinned to this
        // package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendLocalBroadcast(Context context, Intent intent) {
        sendBroadcast(context, intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        registerReceiver(context, receiver, new IntentFilter(action));
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Registering on the application context keeps the receiver alive past any activity. It
        // has to be removed through unregisterReceiver, which uses that same context.
        ContextCompat.registerReceiver(context.getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        context.getApplicationContext().unregisterReceiver(receiver);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }
}
