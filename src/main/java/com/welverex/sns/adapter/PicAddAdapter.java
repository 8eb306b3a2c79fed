/*
 * Backs a picture-picking grid with one cell per path in the list it was given, plus a trailing
 * add cell until MAX_PICS paths are held. Taps on remove or add go to the OnPicListener. The
 * adapter itself never changes the list, so the owner edits paths and refreshes the grid.
 */
package com.welverex.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welverex.sns.R;

import java.util.List;

/**
 * Grid cells for the picked pictures, each with a remove button, followed by an add cell while
 * fewer than MAX_PICS are picked.
 */
public class PicAddAdapter extends BaseAdapter {

    public static final int MAX_PICS = 3;

    public interface OnPicListener {
        void onRemove(int position);

        void onAddClick();
    }

    private final Context context;
    /**
     * The list is held as given, not copied, so the owner's edits show up on the next refresh.
     */
    private final List<String> paths;
    private OnPicListener listener;

    public PicAddAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnPicListener(OnPicListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // For example, two paths give three cells, the last one being the add cell. Three paths
        // give three cells and no add cell.
        return paths.size() < MAX_PICS ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and returns null.
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are reused, so both branches set all three visibilities and replace the click
            // listener.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_add, parent, false);
        }
        ImageView picImg = convertView.findViewById(R.id.pic_img);
        View addView = convertView.findViewById(R.id.pic_add_tv);
        View removeView = convertView.findViewById(R.id.pic_remove_tv);
        if (position < paths.size()) {
            picImg.setVisibility(View.VISIBLE);
            removeView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            Glide.with(context).load(paths.get(position)).into(picImg);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the position this cell was bound to.
                        listener.onRemove(position);
                    }
                }
            });
        } else {
            // Cancels any image load that a reused cell may still have pending into picImg before
            // hiding it.
            Glide.clear(picImg);
            picImg.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
        return convertView;
    }
}
