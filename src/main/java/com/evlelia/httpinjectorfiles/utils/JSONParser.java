/*
 * Off the main thread, reads a JSON array from the first URL given, turns each object into an
 * InjectFile, and stores the whole batch in the given table with one call. Back on the main
 * thread, it then asks HomeActivity to refresh its list. Any failure is logged and stores nothing,
 * and the refresh runs either way.
 */
package com.evlelia.httpinjectorfiles.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.httpinjectorfiles.activities.HomeActivity;
import com.evlelia.httpinjectorfiles.modules.InjectFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class JSONParser extends AsyncTask<String, Void, Void> {
    private SQLiteTable table;

    public JSONParser(SQLiteTable table) {
        this.table = table;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // The \\A delimiter makes next() return the whole stream as one token. An empty body
            // makes it throw, and that is caught below.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<Object> files = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws when a key is missing, which drops the whole feed rather than
                // just this item.
                files.add(new InjectFile(item.getString("name"), item.getString("pubDate"),
                        item.getString("sshProvider"), item.getString("downLink")));
            }
            table.addToTable(files);
        } catch (Exception ex) {
            Log.e(HomeActivity.TAG, "Files feed could not be read: " + ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        HomeActivity.refreshAdaptor();
    }
}
