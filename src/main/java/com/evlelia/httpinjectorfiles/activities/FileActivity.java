/*
 * Shows one stored injector file record, chosen by the "FileID" intent extra, and downloads its
 * link through the system DownloadManager. onCreate looks the record up in the shared table from
 * HomeActivity, fills the text views and keeps the record in myFile so the permission callback can
 * reach it. The download button enqueues the download at once when write-storage permission is
 * held. Otherwise it asks for the permission with request code 1, and onRequestPermissionsResult
 * repeats the same enqueue steps once the grant arrives.
 */
package com.evlelia.httpinjectorfiles.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.httpinjectorfiles.R;
import com.evlelia.httpinjectorfiles.modules.InjectFile;

import java.io.File;

public class FileActivity extends AppCompatActivity {
    /**
     * Record shown by this screen; it is set in onCreate and read by both download paths,
     * including onRequestPermissionsResult, which runs outside the click listener.
     */
    InjectFile myFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        // Falls back to ID 1 when the launching intent carries no FileID extra.
        long fileID = getIntent().getLongExtra("FileID" , 1);
        Log.i(HomeActivity.TAG , "File Activity created and file id is: " + fileID);

        SQLiteTable table = HomeActivity.getTable(getApplicationContext());
        // The query must return at least one row, since get(0) reads the first match for this ID.
        final InjectFile file = (InjectFile)table.where("ID == "+fileID).get(0);
        myFile =file;
        ((TextView)findViewById(R.id.activityTitleTxt)).setText(file.getName());
        ((TextView)findViewById(R.id.fileNameTxt)).setText(getString(R.string.file_name)+":     "+file.getName());
        ((TextView)findViewById(R.id.publishDateTxt)).setText(getString(R.string.pub_date)+":     "+file.getPubDate());
        ((TextView)findViewById(R.id.sshProviderTxt)).setText(getString(R.string.ssh_provider)+":     "+file.getSshProvider());

        // The back arrow in the layout behaves like the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(HomeActivity.TAG , "Download File Clicked and the URL is: " + file.getDownLink());

                // Downloading needs WRITE_EXTERNAL_STORAGE; without it this listener only requests
                // the permission, and the download is started later by onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(FileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(FileActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Request code 1 is the value onRequestPermissionsResult switches on, so
                        // both requests must use it.
                        ActivityCompat.requestPermissions(FileActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        // When the system says a rationale should be shown, a toast explains why
                        // storage is needed before the same request is repeated.
                        Toast.makeText(FileActivity.this, R.string.storage_needed, Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(FileActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }else{
                    // Creates the config_files folder under external storage when it is absent;
                    // mkdirs also creates any missing parent folders.
                    File direct = new File(Environment.getExternalStorageDirectory() + "/config_files");

                    if (!direct.exists()) {
                        direct.mkdirs();
                    }
                    DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri downloadUri = Uri.parse(myFile.getDownLink());
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    // The download may use Wi-Fi or mobile data but not roaming, and it is saved
                    // under the public config_Files folder with the .ehi name from
                    // downloadFileName.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false)
                            .setTitle("Demo")
                            .setDescription("Something useful. No, really.")
                            .setDestinationInExternalPublicDir("/config_Files", downloadFileName(myFile.getName()));
                    // enqueue hands the request to the system download service and returns at
                    // once, and the transfer continues in the background.
                    mgr.enqueue(request);
                }
            }
        });
    }

    /**
     * Keeps only the last path segment of the record name and appends .ehi, so "a/b" becomes
     * "b.ehi" and "test" becomes "test.ehi".
     */
    private static String downloadFileName(String name) {
        return new File(name).getName().concat(".ehi");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty grantResults means the request was interrupted; in that case, or on
                // denial, nothing is downloaded.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                File direct = new File(Environment.getExternalStorageDirectory() + "/config_files");

                if (!direct.exists()) {
                    direct.mkdirs();
                }
                // Same steps as the granted branch of the download click listener, so a change to
                // one should be mirrored in the other.
                DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(myFile.getDownLink());
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle("Demo")
                        .setDescription("Something useful. No, really.")
                        .setDestinationInExternalPublicDir("/config_Files", downloadFileName(myFile.getName()));
                mgr.enqueue(request);
            }

        }
    }

    /**
     * Builds and posts a notification that, when tapped, opens filePath in a viewer chosen by the
     * MIME type registered for the ehi extension.
     */
    public void createNotification(Uri filePath){
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ehi");
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setDataAndType(filePath,mimeType);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Http Injector App")
                .setContentText(getString(R.string.new_file))
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(resultIntent);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification ID 0 is also used by FireMegssegingService.createNotification, so the two
        // notifications replace each other.
        notificationManager.notify(0, mNotificationBuilder.build());
    }
}
