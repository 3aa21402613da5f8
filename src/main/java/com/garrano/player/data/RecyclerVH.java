/*
 * Looks up the four child views of an it_main row once, so RecyclerAdt can bind the title, date,
 * thumbnail and type icon without searching the view tree again.
 */
package com.garrano.player.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrano.player.R;

public class RecyclerVH extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView date;
    public ImageView thumb;
    public ImageView type;

    public RecyclerVH(View v) {
        super(v);

        title = (TextView) v.findViewById(R.id.text_title);
        // RecyclerAdt puts the file's modified date into this view.
        date = (TextView) v.findViewById(R.id.text_duration);
        thumb = (ImageView) v.findViewById(R.id.img_thumb);
        type = (ImageView) v.findViewById(R.id.img_type);
    }
}
