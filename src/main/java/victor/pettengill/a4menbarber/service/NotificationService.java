/*
 * Receives Firebase Cloud Messaging messages and routes them two ways. A message with a
 * notification payload is rebroadcast as an Intent with action MENSAGEMRECEIVED carrying its title
 * and body. A data-only message is shown as a high-priority system notification whose tap opens a
 * fixed web page. sendNotification builds that notification, makes sure its channel exists on
 * Android 8 and later, and posts it under an ID taken from the clock.
 */
package victor.pettengill.a4menbarber.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import victor.pettengill.a4menbarber.R;

public class NotificationService extends FirebaseMessagingService {

    /**
     * Used both for the builder and for the channel created on API 26+, so the two must stay equal
     * for the notification to show there.
     */
    private String CHANNEL_ID = "FIREBASE_MESSAGE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // This method sees notification payloads only while the app is in the foreground, since in
        // the background the system tray shows them itself. Here they are not displayed; any
        // receiver registered for MENSAGEMRECEIVED gets them as title and message extras.
        if(remoteMessage.getNotification() != null){

            Intent intent = new Intent("MENSAGEMRECEIVED");
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
            intent.putExtra("message", remoteMessage.getNotification().getBody());
            sendBroadcast(intent);

        } else if(remoteMessage.getData() != null) {

            // Data messages are expected to carry title and body keys; a missing key gives a null
            // text.
            sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));

        }

    }

    private void sendNotification(String title, String message) {

        Intent deepIntent = new Intent(Intent.ACTION_VIEW);
        deepIntent.setData(Uri.parse("https://admin.barbershop.example/#!/agenda"));

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // for this web-page Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, deepIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = null;

        try {

            notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.logo_login_icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(sound)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVibrate(new long[]{0, 500, 1000})
                            .setContentIntent(pendingIntent);

        }

        catch (Exception e) {



        }

        // If building threw, notificationBuilder is still null and nothing is posted.
        if(notificationBuilder == null) {
            return;
        }

        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if(notificationManager == null) {
            return;
        }
        // Channels are required from API 26; creating one whose ID already exists leaves the
        // existing channel in place, so doing it on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "General Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        // A fresh ID per call makes notifications stack rather than replace one another, unless
        // two are posted in the same millisecond.
        notificationManager.notify(getRequestCode(), notificationBuilder.build());

    }

    private static int getRequestCode() {

        // Keeps the low 28 bits of the current time so the cast gives a non-negative int; for
        // example 0x10000005 ms masks to 5. The value wraps every 268,435,456 ms, about 74.6
        // hours.
        long code = System.currentTimeMillis() & 0xfffffff;
        return (int) code;

    }

}
