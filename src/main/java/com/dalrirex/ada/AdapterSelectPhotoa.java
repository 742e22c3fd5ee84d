/*
 * Shows gallery photos for picking, each row with a thumbnail, its name and a check mark, and
 * records picked positions in selected. Thumbnails load through BitmapCache.displayBmp with the
 * given callback. With maxSelect 1 a click records the position and sends an empty Message to
 * handler, so the handler's owner decides what happens next. With a larger maxSelect a click
 * toggles VoFile.isSelected and the matching entry in selected, capped at maxSelect. c, callback
 * and handler are public and must be set before rows are drawn.
 */
package com.dalrirex.ada;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.tools.BitmapCache;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.VoFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机相册图片选择
 */
public class AdapterSelectPhotoa extends BaseAdapter {

    public Context c;
    public BitmapCache.ImageCallback callback;
    public Handler handler;
    public List<VoFile> data = new ArrayList<VoFile>();
    /**
     * Holds positions in data, not VoFile objects, so they only stay valid while data keeps its
     * order.
     */
    public ArrayList<Integer> selected = new ArrayList<Integer>();
    /**
     * The default of 1 chooses the single-pick path in the click handler.
     */
    public int maxSelect = 1;

    private BitmapCache cache = new BitmapCache();

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = Utils.incView(c, R.layout.listview_select_photo);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_photoselect);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.img_photoselect_is);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_photoselect);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VoFile vo = data.get(position);
        final String url = vo.imagePath;
        String name = vo.imageName;
        // Read once at bind time; the click handler below uses this copy.
        final boolean is = vo.isSelected;

        holder.img.setTag(url);
        cache.displayBmp(holder.img, "", url, callback);
        holder.tv.setText(name);

        // Both branches are needed because a recycled row may still show the previous photo's
        // check mark.
        if (is) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        // holder is assigned in two branches, so it is not effectively final and the anonymous
        // listener cannot capture it; this final copy can be captured.
        final ViewHolder clickHolder = holder;
        // The listener is replaced on every bind so that it refers to this row's position and
        // VoFile.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single pick does no toggling and no redraw; the handler is expected to act on
                // the pick.
                if (maxSelect == 1) {
                    selected.add(position);
                    Message msg = new Message();
                    handler.sendMessage(msg);
                } else {
                    boolean is_selected = !is;
                    if (is_selected) {
                        // Example: with maxSelect 3 and three positions already chosen, tapping an
                        // unchosen photo only shows the limit message, while tapping a chosen one
                        // still removes it.
                        if (selected.size() >= maxSelect) {
                            Msg.show("最多只能选择 " + maxSelect + " 张图片");
                            return;
                        } else {
                            clickHolder.checkIcon.setVisibility(View.VISIBLE);
                            selected.add(position);
                        }
                    } else {
                        clickHolder.checkIcon.setVisibility(View.GONE);
                        // Integer.valueOf makes this remove(Object), which drops the matching
                        // value; remove(int) would drop by index instead.
                        selected.remove(Integer.valueOf(position));
                    }
                    vo.isSelected = is_selected;
                    // The redraw binds new listeners with fresh values of is; without it a second
                    // tap would read the old state and toggle the wrong way.
                    notifyDataSetChanged();
                }
            }
        });


        return convertView;
    }

    class ViewHolder {
        ImageView img;
        ImageView checkIcon;
        TextView tv;
    }

}
