/*
 * Feeds photo thumbnails to a DragSelectRecyclerView and shows a check mark on selected items.
 * Each inflated item uses this adapter as its click and long-click listener; the recycler view
 * maps a clicked view back to its adapter position, which goes to one OnItemActionListener.
 * Selection state comes from SelectableAdapter through isIndexSelected. setPhotos must be called
 * before the list asks for items, because getItemCount reads photos.length.
 */
package com.rallevan.screencapture.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.rallevan.screencapture.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import unnamed.ImageUtils;
import unnamed.ScreenUtils;
import unnamed.SelectableAdapter;

/**
 * Adapter that shows the photo files in a RecyclerView.
 */

public class PhotoListAdapter extends SelectableAdapter<PhotoListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    File[] photos;
    Context context;
    LayoutInflater inflater;
    /**
     * For example, a screen 1080 pixels wide gives 360.
     */
    int thumbSize;
    OnItemActionListener listener = null;
    DragSelectRecyclerView recyclerView = null;

    public PhotoListAdapter(Context context, DragSelectRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Thumbnails take a third of the screen width
        thumbSize = ScreenUtils.getScreenSize(context).x / 3;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.photo_image_view) ImageView mPhotoImageView;
        @Bind(R.id.view_checked) LinearLayout mViewChecked;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.listitem_photo, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final File photo = photos[position];

        // Reads only the image dimensions, so the thumbnail height keeps the aspect ratio. A
        // 1080x1920 photo at thumbSize 360 gives 1920*360/1080 = 640, and integer division
        // truncates any fraction.
        BitmapFactory.Options opts = ImageUtils.readBounds(photo);
        // Use thumbSize calculated as above, and the width and height of the photo
        // to calculate the height to display image
        Picasso.with(context)
                .load(photo)
                .resize(thumbSize, opts.outHeight * thumbSize / opts.outWidth)
                .placeholder(R.drawable.ic_no_image)
                .into(holder.mPhotoImageView);

        // Show the check mark only on selected items
        if (isIndexSelected(position)) {
            holder.mViewChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mViewChecked.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shares the listener field with setSelectionListener, so whichever is called last wins.
     */
    public void setItemListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setPhotos(File[] photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos.length;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when there is no listener or recycler view, or when the view has no
        // adapter position.
        if (listener != null && recyclerView != null) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(this, position, getItemCount(), photos[position]);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && recyclerView != null) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(position);
            }
            // The long click is consumed whenever a listener and recycler view are set, even if no
            // position was found; otherwise false lets the system handle it.
            return true;
        }
        return false;
    }

    public void setSelectionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public File getPhoto(int position) {
        return photos[position];
    }

    /**
     * onItemClick receives the adapter, the index, the total item count and the file;
     * onItemLongClick receives only the index.
     */
    public interface OnItemActionListener {
        void onItemClick(PhotoListAdapter adapter, int index, int itemCount, File file);
        void onItemLongClick(int index);
    }
}
