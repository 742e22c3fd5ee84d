/*
 * Binds a list of contact maps to rows showing name, mobile number, picture and a check box, and
 * puts a letter header above the first row of each group. setData swaps in the list, hands it with
 * the root view and list view to a new MyLetter, and redraws. getView reuses rows through a
 * ViewHolder kept in the view tag and leaves the filling to setView. Check state is read from
 * mSelected by row position, so it only matches the contacts while mData keeps its order.
 */
package com.dalrirex.ada;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.R;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MyLetter;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterContacts extends BaseAdapter {

    private Context mContext;
    private XListView mListview;
    private MyLetter mMyletter;
    private View mRoot;
    /**
     * Each map needs non-null "name", "mobile" and "py" values, because setView calls toString on
     * them, and "pic" must hold a Bitmap or null.
     */
    public List<HashMap<String, Object>> mData = new ArrayList<>();
    /**
     * Positions of checked rows; this adapter only reads them, so whoever changes the list must
     * call notifyDataSetChanged for the boxes to update.
     */
    public List<Integer> mSelected = new ArrayList<>();


    public AdapterContacts(Context c, XListView listview, View root) {
        mContext = c;
        mListview = listview;
        mRoot = root;
    }

    /**
     * The list is kept by reference, not copied, and a fresh MyLetter is built on every call.
     */
    public void setData(List<HashMap<String, Object>> data) {
        mData = data;
        mMyletter = new MyLetter();
        mMyletter.init(mRoot, mListview, mData, 45, 50, true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId give no data, so callers must read mData directly.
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
            convertView = Utils.incView(mContext, R.layout.listview_contacts);
            holder = new ViewHolder();
            holder.userface = (ImageView) convertView.findViewById(R.id.img_userface);
            holder.showname = (TextView) convertView.findViewById(R.id.tv_showname);
            holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
            holder.box = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setView(holder, position);

        return convertView;
    }

    class ViewHolder {
        ImageView userface;
        TextView showname;
        TextView mobile;
        TextView alpha;
        CheckBox chk;
        View box;
    }

    public void itemClick(int pos) {

    }

    private void setView(ViewHolder v, int position) {
        final HashMap<String, Object> hm = mData.get(position);
        v.showname.setText(hm.get("name").toString());
        v.mobile.setText(hm.get("mobile").toString());
        v.userface.setImageBitmap((Bitmap) hm.get("pic"));
        // Every bind sets the check state, so a recycled row never keeps the previous row's tick.
        v.chk.setChecked(mSelected.contains(position));

        // Headers come from comparing py with the previous row, e.g. py values "A","A","B": row 0
        // compares with " " and shows A, row 1 matches and hides it, row 2 shows B. Groups must be
        // contiguous in mData, or a letter shows up more than once.
        String currentStr = hm.get("py").toString();
        String previewStr = " ";
        if (position > 0) {
            HashMap<String, Object> hm2 = mData.get(position - 1);
            previewStr = hm2.get("py").toString();
        }

        if (!previewStr.equals(currentStr)) {
            v.alpha.setVisibility(View.VISIBLE);
            v.alpha.setText(currentStr);
        } else {
            // GONE, not INVISIBLE, so the header takes no space, and recycled rows lose a header
            // they showed before.
            v.alpha.setVisibility(View.GONE);
        }
    }
}
