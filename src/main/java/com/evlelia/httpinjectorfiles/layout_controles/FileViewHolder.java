/*
 * Holds the card frame and title text view of one file row, looked up once when the holder is
 * created so binding code can reuse them.
 */
package com.evlelia.httpinjectorfiles.layout_controles;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evlelia.httpinjectorfiles.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    CardView frame;
    public FileViewHolder(View itemView) {
        super(itemView);
        frame = itemView.findViewById(R.id.fileFrame);
        title = itemView.findViewById(R.id.fileTitle);
    }
}
