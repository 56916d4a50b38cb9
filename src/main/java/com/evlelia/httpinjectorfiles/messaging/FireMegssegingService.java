/*
 * Turns incoming push notifications into stored file records and a local notification.
 * onMessageReceived splits the notification body on ">>", builds an InjectFile from the first four
 * parts and inserts it into the shared table. When the insert returns a row ID, it posts a
 * notification that opens FileActivity for that row. The static createNotification relies on the
 * context stored by onCreate and onRebind.
 */
package com.evlelia.httpinjectorfiles.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.httpinjectorfiles.R;
import com.evlelia.httpinjectorfiles.activities.FileActivity;
import com.evlelia.httpinjectorfiles.activities.HomeActivity;
import com.evlelia.httpinjectorfiles.modules.InjectFile;

public class FireMegssegingService extends FirebaseMessagingService {
    String[] messageParts =null;
    /**
     * Static so that the static createNotification can use it; it holds the application context,
     * not the service itself.
     */
    private static Context context;
    SQLiteTable table = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        context = getApplicationContext();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(HomeActivity.TAG, "From: " + remoteMessage.getFrom());
        // Messages without a notification payload are ignored.
        if(remoteMessage.getNotification() == null) return;
        Log.d(HomeActivity.TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        messageParts=remoteMessage.getNotification().getBody().split(">>");
        // A body "a>>b>>c>>d" yields four parts, which are passed in order to the InjectFile
        // constructor. With fewer than four parts nothing is stored, and parts after the fourth
        // are ignored.
        if(messageParts.length >= 4){
            Log.i(HomeActivity.TAG , "File Name: "+messageParts[0]);
            // Prefers the table HomeActivity already opened and opens one itself only when none
            // exists yet, as when the process was started just for this message.
            if(table == null){
                table = HomeActivity.getTable();
            }
            if(table == null){
                table = HomeActivity.getTable(getApplicationContext());
            }
            InjectFile file = new InjectFile(messageParts[0] , messageParts[1] , messageParts[2],messageParts[3]);
            Log.i(HomeActivity.TAG ,"Injector File is: "+ file.getName() );
            long id = table.addToTable(file);
            // addToTable returns -1 when the insert fails, and in that case no notification is
            // posted.
            if(id != -1){
                Log.i(HomeActivity.TAG , "Record Added To Table its Name: "+file.getName());
                createNotification(messageParts[0], id);
            }
        }
    }

    /**
     * Needs context to be set first by onCreate or onRebind. messageBody does not appear in the
     * notification, whose text comes from the new_file string.
     */
    public static void createNotification(String messageBody , long id){
        Intent intent = new Intent(context, FileActivity.class);
        intent.putExtra("FileID" , id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call replaces the extras of the
        // earlier pending intent, so a tap opens the most recent file's ID.
        PendingIntent resultIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Http Injector App")
                .setContentText(context.getString(R.string.new_file))
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(resultIntent);

        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // ID 0 makes each new message replace the previous notification posted under that ID.
        notificationManager.notify(0, mNotificationBuilder.build());
    }
}
