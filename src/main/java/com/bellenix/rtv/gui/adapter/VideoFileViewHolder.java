/*
 * Caches the thumbnail ImageView and name TextView of one inflated video row.
 * VideoFileListAdapter's getView can then reuse a recycled row through its tag without repeating
 * findViewById lookups.
 */
package com.bellenix.rtv.gui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.rtv.R;

final class VideoFileViewHolder {

    final VideoFileListAdapter adapter;

    public ImageView headerImage;

    public TextView nameText;

    public VideoFileViewHolder(VideoFileListAdapter owner, View convertView) {
        this.adapter = owner;
        headerImage = (ImageView) convertView.findViewById(R.id.videofile_list_header);
        nameText = (TextView) convertView.findViewById(R.id.videofile_list_name);
    }

}
