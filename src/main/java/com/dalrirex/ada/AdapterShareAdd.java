/*
 * Shows thumbnails of the files picked for a share, plus an entry whose url is the literal "添加"
 * that acts as the add button, and handles taps on them. Tapping the add entry opens the photo
 * picker directly when the activity's mIsAddVideo is set, or else a two-choice dialog: add images
 * or record video. Tapping any other thumbnail removes it from data, clears mIsAddVideo if its
 * path contains "video", calls the activity's addBtnAdd and redraws. aq must be set before any row
 * is drawn.
 */
package com.dalrirex.ada;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dalrirex.R;
import com.dalrirex.activity.AAddShare;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MySelect;
import com.dalrirex.vo.VoDirFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 列表中直接显示得2选1
 */
public class AdapterShareAdd extends BaseAdapter {

    public AQuery aq;
    public ArrayList<VoDirFile> data = new ArrayList<>();
    /**
     * Upper bound handed to the photo picker; the owner must set it.
     */
    public int max;
    private MySelect mSelect;
    private AAddShare mAAddShare;


    public AdapterShareAdd(final AAddShare act) {
        mAAddShare = act;
        // The dialog is built once; choice 0 opens the photo picker and choice 1 starts video
        // recording, and max is read when the choice arrives, so later changes to it apply.
        mSelect = new MySelect(act).init("请选择..", "添加图片|拍摄视频".split("\\|"), new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Utils.activityCustomPhotoSelect(act, max);
                        break;
                    case 1:
                        Utils.activityVideoRecord(act);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }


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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = Utils.incView(aq.getContext(), R.layout.listview_select_photo);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_photoselect);
            ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
            // Sizes are in pixels and only set on first inflation; recycled rows keep them.
            lp.width = lp.height = 100; // 图片大小
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VoDirFile vo = data.get(position);
        String url = vo.url;

        // Exact string match on the sentinel url.
        if (url.equals("添加")) {
            holder.img.setTag("添加");
            aq.id(holder.img).image(R.drawable.ab_empty);
        } else {
            // The tag carries the position to the click handler; it is rewritten on every bind
            // because positions shift after a removal.
            holder.img.setTag(position);
            aq.id(holder.img).image(new File(url), 90);
        }

        // A new listener is set on every bind; it takes the row's identity from the view tag, not
        // from a captured position.
        listen(holder);

        return convertView;
    }

    void listen(ViewHolder holder) {
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                if (tag != null && tag.equals("添加")) {
                    if (mAAddShare.mIsAddVideo) {
                        Utils.activityCustomPhotoSelect(mAAddShare, max);
                    } else {
                        mSelect.show();
                    }
                } else {
                    // Example: data [a.jpg, clip_video.mp4, 添加]; tapping the second thumbnail
                    // gives tag "1", the path contains "video" so mIsAddVideo is cleared, data
                    // becomes [a.jpg, 添加], and the redraw retags the rows 0 and 1.
                    int index = Integer.valueOf(tag);
                    if (data.get(index).url.indexOf("video") >= 0) {
                        mAAddShare.mIsAddVideo = false; // 删除后才开启
                    }
                    data.remove(index);
                    mAAddShare.addBtnAdd();
                    notifyDataSetChanged();
                }
            }
        });
    }

    class ViewHolder {
        ImageView img;
    }
}
