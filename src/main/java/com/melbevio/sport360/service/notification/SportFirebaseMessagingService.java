/*
 * Receives Firebase Cloud Messaging callbacks: new tokens are only logged, and each incoming
 * message is logged and its notification body shown as a short toast by posting it to a handler on
 * the main thread.
 */
package com.melbevio.sport360.service.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SportFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Created on the first message and reused for later ones on this service instance.
     */
    Handler handler = null;

    @Override
    public void onNewToken(String token) {
        try {
            super.onNewToken(token);
            Log.d("LIVESCORE-PUSH","onNewToken: "+token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        try {
            Log.d("LIVESCORE-PUSH","From: " + remoteMessage.getFrom());
            // A data-only message has no notification part, so getNotification() returns null; the
            // resulting exception is caught and no toast is shown.
            Log.d("LIVESCORE-PUSH","Notification Message Body: " + remoteMessage.getNotification().getBody());

            String matchId = remoteMessage.getData().get("matchid");
            String eventId = remoteMessage.getData().get("event");

            super.onMessageReceived(remoteMessage);
            // show the notification body as a toast on the main thread
            if (handler == null) {
                // Bound to the main looper because messages arrive off the main thread and
                // Toast.makeText needs a thread with a Looper.
                handler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            // The message's obj carries this message's body to handleMessage on the main thread.
            handler.obtainMessage(1, remoteMessage.getNotification().getBody()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

}
