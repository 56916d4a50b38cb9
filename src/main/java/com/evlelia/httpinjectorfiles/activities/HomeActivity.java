/*
 * Main screen that lists the stored injector files in a RecyclerView and switches it between a
 * one-column list and a two-column grid. It owns the static SQLiteTable that FileActivity and
 * FireMegssegingService reach through getTable. It subscribes the device to the NewFiles messaging
 * topic, and it fills an empty table by running JSONParser on a URL taken from the files.url
 * system property. refreshAdaptor lets other code reload the list through the static adapter.
 */
package com.evlelia.httpinjectorfiles.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.eslam.easysqlite.init.EasySQLite;
import com.evlelia.httpinjectorfiles.R;
import com.evlelia.httpinjectorfiles.layout_controles.FilesAdaptor;
import com.evlelia.httpinjectorfiles.modules.InjectFile;
import com.evlelia.httpinjectorfiles.utils.JSONParser;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Shared across the app; it stays null until getTable(Context) or onCreate initialises it.
     */
    private static SQLiteTable table;
    static FilesAdaptor adapter;
    public static final String TAG = ">>>Evlelia";
    private static RecyclerView rv;
    private int viewState = 0;//0 = list view mode 1 = grid view mode
    ImageButton toggleView = null;

    /**
     * Opens the newDB.db table lazily, so callers that run before this activity, such as the
     * messaging service, still get a usable table; later calls return the same instance.
     */
    public static SQLiteTable getTable(Context context){
        if(table == null){
            table = EasySQLite.setContext(context)
                    .databaseName("newDB.db")
                    .setAccessMode(com.evlelia.eslam.easysqlite.models.DatabaseMode.READ_WRITE)
                    .init(new InjectFile());
        }
        return table;
    }

    /**
     * Returns the table without creating it, so it yields null while nothing has initialised it;
     * FireMegssegingService checks for that and falls back to the Context overload.
     */
    public static SQLiteTable getTable(){
        return table;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        FirebaseMessaging.getInstance().subscribeToTopic("NewFiles");

        toggleView = findViewById(R.id.toggleView);
        toggleView.setOnClickListener(this);

        // Reinitialises the static table on every onCreate, replacing any instance made earlier by
        // getTable(Context).
        table = EasySQLite.setContext(this)
                .databaseName("newDB.db")
                .setAccessMode(com.evlelia.eslam.easysqlite.models.DatabaseMode.READ_WRITE)
                .init(new InjectFile());

        rv=findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        adapter = new FilesAdaptor(this);
        rv.setAdapter(adapter);

        // Only an empty table triggers the remote fetch; after that, new rows arrive through
        // FireMegssegingService.
        if(table.getAllRecords().size() == 0){
            Log.i(TAG , "There are no files we will start parsing");
            JSONParser parser = new JSONParser(table);
            // Setting the system property files.url overrides the default URL.
            parser.execute(System.getProperty("files.url", "https://files.example/test.json?dl=1"));
        }
    }

    /**
     * Uses the static adapter, so it may only be called after onCreate has created it; reloadData
     * refreshes the adapter's data before the view is told that everything changed.
     */
    public static void refreshAdaptor(){
        adapter.reloadData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.toggleView:

                // Switches between a LinearLayoutManager and a two-column GridLayoutManager,
                // updating the button icon and viewState together so the next click goes the other
                // way.
                if(viewState == 0){
                    GridLayoutManager glm = new GridLayoutManager(this, 2);
                    rv.setLayoutManager(glm);
                    toggleView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),android.R.drawable.ic_menu_sort_by_size,null));
                    viewState = 1;
                }else {//viewState == 1
                    LinearLayoutManager llm = new LinearLayoutManager(this);
                    rv.setLayoutManager(llm);
                    toggleView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),android.R.drawable.ic_dialog_dialer,null));
                    viewState = 0;
                }
                break;
        }
    }
}
