/*
 * Feeds one grid page of emotion images. Each name in the list becomes a square cell, and
 * EmotionUtils.getImageByNameTwo looks up its image. One extra cell after the last name shows the
 * platform delete icon. The click listener in GlobalOnItemClickManagerUtils uses isDelete and
 * getItem to tell the two kinds of cell apart.
 */
package cn.quabevio.ui.view.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import cn.quabevio.utils.extra.EmotionUtils;

/**
 * One page of the emotion panel: a cell per emotion name, then a delete cell at the end.
 */
public class EmotionGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> emotionNames;
    private final int itemWidth;

    public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
    }

    /** Position of the delete cell. */
    public boolean isDelete(int position) {
        return position == emotionNames.size();
    }

    @Override
    public int getCount() {
        // The count is one more than the names so the delete cell fits. An empty list still gives
        // a grid holding only the delete cell.
        return emotionNames.size() + 1;
    }

    @Override
    public String getItem(int position) {
        return isDelete(position) ? null : emotionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused when one is given. Its size is set again on every bind
        // because every cell is itemWidth square.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        if (isDelete(position)) {
            imageView.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            int resId = EmotionUtils.getImageByNameTwo(emotionNames.get(position));
            // A name with no drawable (-1) clears the image, so a recycled cell does not keep
            // showing the emotion it had before.
            if (resId != -1) {
                imageView.setImageResource(resId);
            } else {
                imageView.setImageDrawable(null);
            }
        }
        return imageView;
    }
}
