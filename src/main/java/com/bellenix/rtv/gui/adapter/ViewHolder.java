/*
 * Holds the five child widgets of one inflated picture row, so getView can rebind a recycled row
 * without looking them up again; the adapter stores it as the row view's tag.
 */
package com.bellenix.rtv.gui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellenix.rtv.R;

final class ViewHolder {

    final PictureFileListAdapter adapter;
    public ImageView thumbnail;
    public TextView nameText;
    public ImageView uploadButton;
    public ImageView deleteButton;
    public ProgressBar progressBar;

    /**
     * Expects a view inflated from the picture list item layout; an id missing from it leaves the
     * matching field null.
     */
    public ViewHolder(PictureFileListAdapter adapter, View view){
        this.adapter = adapter;

        thumbnail = (ImageView) view
                .findViewById(R.id.listitem_picture_thumnails);
        nameText = (TextView) view
                .findViewById(R.id.listitem_picture_list_name);
        uploadButton = (ImageView) view
                .findViewById(R.id.listitem_picture_upload);
        deleteButton = (ImageView) view
                .findViewById(R.id.listitem_picture_delete);
        progressBar = (ProgressBar) view
                .findViewById(R.id.listitem_upload_progressbar);
    }
}
