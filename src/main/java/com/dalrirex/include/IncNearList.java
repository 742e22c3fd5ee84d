/*
 * Shows a list of nearby users inside a caller-supplied LinearLayout, drawing every row from the
 * shared static list A1.mData rather than from a copy. init inflates the layout and wires an
 * adapter and a click listener, so it must run before setData, which only tells the adapter to
 * redraw after the caller has changed A1.mData. Tapping a row opens that user's page through
 * ModelUser.viewPage and then finishes the hosting Activity.
 */
package com.dalrirex.include;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.home.A1;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class IncNearList{
	private LinearLayout root;
	private ListView listview;
	private MyAdapter mAda;
	
	/**
	 * The root's context is later cast to Activity when a row is clicked, so the layout passed
	 * here must belong to an Activity.
	 */
	public void init(LinearLayout v) {
		root = v;
		root.addView(Utils.incView(root.getContext(), R.layout.inc_near_list));
		_1_initView();
		_2_initListen();
	}

	private void _1_initView() {
		listview = (ListView) root.findViewById(R.id.listview);
	}
	private void _2_initListen() {
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the row's top-level "userid" key, while the row itself is
				// drawn from the nested "user" map's "id".
				int userid=Integer.valueOf(A1.mData.get(position).get("userid").toString());
				ModelUser.viewPage(userid);
				((Activity) root.getContext()).finish();
			}
		});
	}
	
	/**
	 * Takes no data itself: callers replace or modify A1.mData first, then call this to refresh
	 * the visible rows.
	 */
	public void setData(){
		mAda.notifyDataSetChanged();
	}

	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return A1.mData.size();
		}
		/**
		 * getItem and getItemId return placeholders; the click listener reads A1.mData by position
		 * instead of using them.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates a row only when no recycled view is offered, caching its child views in a
		 * ViewHolder stored as the view's tag so later reuse skips the findViewById lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = Utils.incView(root.getContext(), R.layout.listview_user);
				holder = new ViewHolder();
				holder.userface = (ImageView) convertView.findViewById(R.id.img_userface);
				holder.showname = (TextView) convertView.findViewById(R.id.tv_showname);
				holder.sex = (TextView) convertView.findViewById(R.id.tv_sex);
				holder.lv = (TextView) convertView.findViewById(R.id.tv_userlv);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setView(holder, position);
			return convertView;
		}

		void setView(ViewHolder holder, int pos) {
			Map<String, Object> item = A1.mData.get(pos);
			Map<String, Object> user =(Map<String, Object>)item.get("user");
			ImageOptions options = new ImageOptions();
			options.round = 10;
			// The avatar is drawn with rounded corners of radius 10 and tagged with the user id.
			BaseConf.aq.id(holder.userface).
		    	image(Utils.getPhotoUrl(user.get("pic").toString()), options).tag(user.get("id").toString());
			holder.showname.setText(user.get("showname").toString());
			holder.showname.setTag(user.get("id").toString());
			// sex is cast straight from the map, so it must already be stored as an Integer,
			// whereas age and ex are parsed from their string form.
			Utils.setUserSexAge((int)user.get("sex"), Integer.valueOf(user.get("age").toString()), holder.sex);
			Utils.setUserLv(Integer.valueOf(user.get("ex").toString()), holder.lv);
			holder.content.setText(user.get("content").toString());
			String datediff=MyDate.getInstance().diff(item.get("createtime").toString());

			// Measures in metres from the row's lat/lng to the current position held in
			// BaseConf.vo_map, then shows it through Utils.getKM as "<km>km | <relative time>"; if
			// parsing throws, the exception is only printed and the time view keeps its previous
			// text.
			try {
				LatLng start=new LatLng(Double.valueOf(item.get("lat").toString()), Double.valueOf(item.get("lng").toString()));
				LatLng end=new LatLng(BaseConf.vo_map.lat,BaseConf.vo_map.lng);
				double dtBetweenAandB =DistanceUtil.getDistance(start, end); //两个点之间的距离，单位为m
				holder.time.setText(Utils.getKM(dtBetweenAandB)+"km | "+datediff);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches one row's child views so a recycled row can be refilled without searching its layout
	 * again.
	 */
	class ViewHolder {
		ImageView userface;
		TextView showname;
		TextView lv;
		TextView sex;
		TextView content;
		TextView time;
	}
}
