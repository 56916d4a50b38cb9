/*
 * Shows each record of HomeActivity's table as a card in a RecyclerView, and tapping a card starts
 * FileActivity with that record's id in the long extra FileID. reloadData replaces the list with a
 * fresh read of the whole table. The constructor calls reloadData, so the table must be ready
 * before the adapter is built, and the view only learns of a reload when the caller notifies it.
 */
package com.evlelia.httpinjectorfiles.layout_controles;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlelia.httpinjectorfiles.R;
import com.evlelia.httpinjectorfiles.activities.FileActivity;
import com.evlelia.httpinjectorfiles.activities.HomeActivity;
import com.evlelia.httpinjectorfiles.modules.InjectFile;

import java.util.List;

public class FilesAdaptor extends RecyclerView.Adapter<FileViewHolder> {
    private Context context;
    private List<Object> files;

    public FilesAdaptor(Context context) {
        this.context = context;
        reloadData();
    }

    public void reloadData() {
        files = HomeActivity.getTable().getAllRecords();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.file_card, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Records are cast here, so a row of another model would fail with ClassCastException. The
        // variable is final so that the click listener can capture it.
        final InjectFile file = (InjectFile) files.get(position);
        holder.title.setText(file.getName());
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FileActivity.class);
                // getLongExtra would not find an int extra, so the cast stores the id as a long.
                intent.putExtra("FileID", (long) file.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
