/*
 * Shows a pull-to-refresh list of group invitations, filtered by a mode number passed at
 * construction and kept in the fragment arguments. initView wires the list once, sets the adapter
 * and asks the list to refresh its header. Each refresh or load-more callback calls getData, which
 * turns the mode into query fields and posts a LIST_INVITE task to MainService. The task's Handler
 * passes the returned rows to setData, which replaces mData, redraws the adapter and stops both
 * list indicators. Tapping a row opens ADisplayInvite with that row's id.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayInvite;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群约列表
 */
public class FrListInvite extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Row maps shared by the adapter, setData and onItemClick; setData swaps the contents while
	 * the list object stays the same.
	 */
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filter mode: 0 all, 1 official, 2 mine, 3 joined, 4 past play time; other values behave like
	 * 0.
	 */
	private int mPos = 0;

	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrListInvite() {
	}

	/**
	 * @param pos:0全部,1官方,2我发布的 3我参加的 4出玩时间已过的
	 */
	public FrListInvite(int pos) {
		mPos = pos;
		// Storing pos in the arguments lets a fragment rebuilt through the no-arg constructor
		// recover the mode in initView.
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		setArguments(b);
	}

	public void setLayoutid() {
		mLayoutId = R.layout.fr_list_invite;
	}

	protected void initView() {
		// Read from the arguments rather than trusting the field, which is 0 after a rebuild.
		mPos = getArguments().getInt("pos");
		// Runs setup only while listview is unset, so listeners and adapter are not attached
		// twice.
		if (listview == null) {
			_1_view();
			_2_listen();
			_3_data();
		}
	}

	private MyAdapter mAda;
	private XListView listview;


	private void _1_view() {
		listview = (XListView) findViewById(R.id.listview_x);
	}

	private void _2_listen() {
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}

	private void _3_data() {
		// 初始化数据
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
		// Starts the first load through the header refresh instead of calling getData directly.
		listview.refreshHeader();
	}

	
	/**
	 * Both refresh and load-more land here and send the same query, so a load-more fetches the
	 * same list again rather than a next page.
	 */
	private void getData(){
		String isOfficial = "";
		String playTime = "gt";
		int userid = 0;
		int isJoin = 0;
		// Fields not set by the mode keep their defaults; for example mode 3 sends
		// userid=BaseConf.userid, isJoin=1 and playTime "gt", while mode 4 sends only playTime
		// "lt".
		switch (mPos) {
		case 0:
			break;
		case 1:
			isOfficial = "1";
			break;
		case 2:
			userid = BaseConf.userid;
			break;
		case 3:
			userid = BaseConf.userid;
			isJoin = 1;
			break;
		case 4:
			playTime = "lt";
			break;
		default:
			break;
		}
		
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("isOfficial", isOfficial);
		hm.put("userid", userid);
		hm.put("playTime", playTime);
		hm.put("isJoin", isJoin);
		MainService.getInstance().newTask(CodeUrl.LIST_INVITE, hm,
				new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(android.os.Message msg) {
						// msg.obj is cast unchecked; a reply that is not a list of maps fails
						// here.
						setData((List<HashMap<String, Object>>) msg.obj);
						super.handleMessage(msg);
					};
				});
	};
	

	private void setData(List<HashMap<String, Object>> data) {
		// Replaces the rows, so a second reply never duplicates the first.
		mData.clear();
		for (int i = 0; i < data.size(); i++) {
			mData.add(data.get(i));
		}
		mAda.notifyDataSetChanged();
		// Stops both header and footer because either callback may have started the request.
		listview.refreshBothStop();
	}
	// --------------------------------MAIN
	// END--------------------------------//

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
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
			ViewHolder v = null;
			if (convertView == null) {
				convertView = Utils.incView(act, R.layout.listview_invite);

				v = new ViewHolder();
				v.userface = (ImageView) convertView.findViewById(R.id.img_userface);
				v.banner = (ImageView) convertView.findViewById(R.id.img_banner);
				
				v.showname = (TextView) convertView.findViewById(R.id.tv_showname);
				v.sex = (TextView) convertView.findViewById(R.id.tv_sex);
				v.lv = (TextView) convertView.findViewById(R.id.tv_userlv);
				v.time = (TextView) convertView.findViewById(R.id.tv_time);
				v.title = (TextView) convertView.findViewById(R.id.tv_title);
				v.playtime = (TextView) convertView.findViewById(R.id.tv_playtime);
				v.city = (TextView) convertView.findViewById(R.id.tv_city);
				v.addr = (TextView) convertView.findViewById(R.id.tv_addr);
				v.users = (TextView) convertView.findViewById(R.id.tv_users);
				v.backs = (TextView) convertView.findViewById(R.id.tv_backs);
				v.joins = (TextView) convertView.findViewById(R.id.tv_joins);
				
				convertView.setTag(v);
			} else {
				v = (ViewHolder) convertView.getTag();
			}
			setView(v, position);
			return convertView;
		}

		private void setView(ViewHolder v, int position) {
			HashMap<String, Object> hm = mData.get(position);
			HashMap<String, Object> user = (HashMap<String, Object>) hm.get("user");
			// Rows are recycled, so optional views are hidden first and shown again only when this
			// row needs them; city is never made visible here.
			v.users.setVisibility(View.GONE);
			v.banner.setVisibility(View.GONE);
			v.city.setVisibility(View.GONE);
			
			ImageOptions io = new ImageOptions();
			io.round = 10;
			
			// The banner is fetched at 500x500 only when pic is not an empty string.
			if(!hm.get("pic").toString().equals("")){
				aq.id(v.banner).image(Utils.getPhotoUrl(hm.get("pic").toString(), 500, 500), io);
				v.banner.setVisibility(View.VISIBLE);
			}
			
			
			aq.id(v.userface)
			.image(Utils.getPhotoUrl(user.get("pic").toString()), io)
			.tag(user.get("id").toString());
			
			v.showname.setText(user.get("showname").toString());
			v.showname.setTag(user.get("id").toString());
			
			Utils.setUserSexAge((Integer)user.get("sex"), Integer.valueOf(user.get("age").toString()), v.sex);
			Utils.setUserLv(Integer.valueOf(user.get("ex").toString()), v.lv);
			
			String datediff = MyDate.getInstance().diff(hm.get("createtime").toString());
			v.time.setText(datediff);
			v.title.setText(hm.get("title").toString());
			// A users value of "0" leaves the expected-count line hidden.
			if (!hm.get("users").toString().equals("0")) {
				v.users.setVisibility(View.VISIBLE);
				v.users.setText("预计人数："+hm.get("users").toString()+"人");
			}
			
			v.playtime.setText("出玩时间："+MyDate.getInstanceDateTime().long2str(hm.get("playTime").toString()));
			v.addr.setText("出玩地点：【" + hm.get("city").toString()+ "】" + hm.get("addr").toString());
			v.backs.setText("回复：" + hm.get("backs").toString());
			v.joins.setText("参与：" + hm.get("joins").toString());
		}
	}
	
	class ViewHolder {
		private ImageView userface;
		private ImageView banner;
		private TextView showname;
		private TextView title;
		private TextView sex;
		private TextView lv;
		private TextView time;
		private TextView playtime;
		private TextView city;
		private TextView addr;
		private TextView users;
		private TextView backs;
		private TextView joins;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Position 0 is skipped and the rest are shifted by one, so a tap at position 1 opens
		// mData[0].
		if (pos != 0) {
			int inviteid = Integer.valueOf(mData.get(pos-1).get("id").toString());
			Intent intent = new Intent(act, ADisplayInvite.class);
			intent.putExtra("inviteid", inviteid);
			startActivity(intent);
		}
	}

}
