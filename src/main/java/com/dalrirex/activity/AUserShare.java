/*
 * Lists one user's shared posts in a pull-to-refresh XListView and shows that user's header. The
 * user id comes from the "userid" extra and falls back to the logged-in user. The list starts from
 * ModelMyShare's cache and goes to the network only when the cache is empty. Each fetch result
 * replaces mData, which the adapter reads directly. Tapping a row opens ADisplayShare for that
 * post.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.model.ModelMyShare;
import com.dalrirex.model.ModelUser;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.xlistview.XListView;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class AUserShare extends BaseActivity {

	private XListView listview;
	// The adapter reads this field on every call, so replacing the list object takes effect after
	// notifyDataSetChanged.
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private MyAdapter mAda;

	// Zero means no user has been resolved yet.
	private int mUserid = 0;
	// Fetch direction passed to ModelMyShare; "down" is the only value assigned here.
	private String mType = "down";

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_user_share;
		mPageTitle = "Ta的动态";
	}

	@Override
	protected void initView() {
		_1_view();
		_2_listen();
		_4_userData();
	}

	void _1_view() {

		mUserid = getIntent().getIntExtra("userid", 0);

		if (mUserid == 0)
			mUserid = BaseConf.userid;

		// Neither the extra nor the logged-in id gave a user, so the page is closed.
		if (mUserid == 0) {

			Msg.show("您还没有登录呢！");
			finish();
		}

		listview = (XListView) findViewById(R.id.listview_x);
	}

	void _2_listen() {

		mAda = new MyAdapter();

		// 设置适配器
		listview.setAdapter(mAda);

		listview.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// The list is emptied and the view notified so the old rows vanish at once, and
				// then page one is fetched with the empty list.
				mData = new ArrayList<HashMap<String, Object>>();// 重新取第一页
				mAda.notifyDataSetChanged();
				getData();
			}

			public void onLoadMore() {
				mType = "down";
				getData();
			}
		});

		// 列表点击事件
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// 0 是 【下拉刷新】

				if (pos != 0) {
					// Position 0 is the pull-to-refresh header, so data index = pos - 1; for
					// example, tapping pos 3 opens mData.get(2). The post id is parsed from its
					// string form.
					int shareid = Integer.valueOf(mData.get(pos - 1).get("id")
							.toString());

					Intent i = new Intent(act, ADisplayShare.class);
					i.putExtra("shareid", shareid);
					startActivity(i);
					Utils.setOverridePendingTransition(act);
				}

			}
		});

		mData = ModelMyShare.getInstance().getCacheList(mUserid);
		// The network is hit on open only when the cache for this user is empty.
		if (mData.size() == 0)
			getData();

	}

	void getData() {

		aq.id(R.id.tv_nodata).gone();

		// The current list is passed in, and the handler replaces mData with whatever list msg.obj
		// holds.
		ModelMyShare.getInstance().getNewList(mUserid, mType, mData,
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						mData = (List<HashMap<String, Object>>) msg.obj;
						setData();
						super.handleMessage(msg);
					}
				});

	}

	void _4_userData() {
		// Loads the user's record asynchronously and fills the page header from it.
		ModelUser.getRow(mUserid, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				user.setUserHeaderView(aq, (VoUser) msg.obj);
				super.handleMessage(msg);
			}
		});
	}

	// Refreshes the rows, stops both the refresh and the load-more indicators, and shows the
	// footer.
	void setData() {
		mAda.notifyDataSetChanged();
		listview.refreshBothStop();
		listview.showFooter();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up in mData by position instead of through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = Utils.incView(act, R.layout.listview_share_only);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.day = (TextView) convertView.findViewById(R.id.tv_d);
				holder.month = (TextView) convertView.findViewById(R.id.tv_m);
				holder.txt = (EmoticonsTextView) convertView
						.findViewById(R.id.tv);
				holder.content = (EmoticonsTextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setView(holder, position);
			return convertView;
		}

		void setView(ViewHolder v, int pos) {

			HashMap<String, Object> hm = mData.get(pos);

			v.txt.setText(hm.get("content").toString());
			v.content.setText(hm.get("remark").toString());

			// An empty "pic" hides the image. The else branch must set VISIBLE again because a
			// recycled row may have been hidden.
			if (hm.get("pic").toString().equals("")) {
				v.img.setVisibility(View.GONE);
			} else {
				String url = Utils.getPhotoUrl(hm.get("pic").toString(),50, 50);
				v.img.setVisibility(View.VISIBLE);
				aq.id(v.img).image(url);
			}

			// Month and day come as ready-made strings in the "m" and "d" keys.
			v.month.setText(hm.get("m").toString());
			v.day.setText(hm.get("d").toString());
		}
	}

	// Holds a row's child views so that getView does not repeat its findViewById lookups on
	// recycled rows.
	class ViewHolder {
		ImageView img;
		TextView month;
		TextView day;
		EmoticonsTextView content;
		EmoticonsTextView txt;
	}

}
