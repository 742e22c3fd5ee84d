/*
 * Shows, in a grid, the users who joined one invite, with their avatar, name, sex and age, and how
 * long ago they joined. Each resume starts a LIST_INVITE_JOIN task for the invite id behind a
 * loading dialog. The task's handler copies the result into mData, refreshes the adapter and
 * dismisses the dialog. Tapping a cell opens that user's page.
 */
package com.dalrirex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.model.ModelUser;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrDisplayInviteJoin extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private GridView listview;
	private adapterJoin mAdaJoin;
	private List<HashMap<String, Object>> mData=new ArrayList<HashMap<String,Object>>();
	/**
	 * Reread from the arguments Bundle in initView; the constructor stores it under "inviteid" so
	 * a rebuilt instance gets it back.
	 */
	private int mInviteid=0;
	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrDisplayInviteJoin(){
	}

	public FrDisplayInviteJoin(int inviteid){
		this.mInviteid=inviteid;
		Bundle b=new Bundle();
		b.putInt("inviteid", inviteid);
		setArguments(b);
	}

	@Override
	public void setLayoutid() {
		mLayoutId=R.layout.fr_display_invite_join;
	}

	@Override
	protected void initView() {
		mInviteid=getArguments().getInt("inviteid");
		// The grid field marks set-up as done, so the views, listener and adapter are created once
		// per instance.
		if(listview==null){
			_1_view();
			_2_listen();
			_3_data();
		}
	}
	
	private void _1_view(){
		listview=(GridView) findViewById(R.id.gv);
	}
	
	private void _2_listen(){
		listview.setOnItemClickListener(this);
	}
	
	private void _3_data(){
		mAdaJoin=new adapterJoin();
		listview.setAdapter(mAdaJoin);
	}
	
	private void getData(){
		Msg.loading("正在加载数据，请稍等..");
		MainService.getInstance().newTask(
				CodeUrl.LIST_INVITE_JOIN,
				Utils.getHashMap("inviteid", mInviteid),
				new Handler(){public void handleMessage(Message msg) {
					setData((List< HashMap<String, Object>>) msg.obj);
					Msg.dismissLoading();
					super.handleMessage(msg);
				};});
	}
	private void setData(List<HashMap<String, Object>> data){
		// Replaces all cells with the result; an empty list clears the grid.
		mData.clear();
		for (int i = 0; i < data.size(); i++) {
			mData.add(data.get(i));
		}
		mAdaJoin.notifyDataSetChanged();
	}
	
	class adapterJoin extends BaseAdapter{
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Placeholders; onItemClick reads mData by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder v;
			// Only a new cell inflates its layout; recycled cells reuse the holder stored in their
			// tag.
			if(convertView==null){
				convertView=Utils.incView(act, R.layout.listview_invite_join_user);
				v=new ViewHolder();
				v.userface=(ImageView) convertView.findViewById(R.id.img_userface);
				v.showname=(TextView) convertView.findViewById(R.id.tv_showname);
				v.sex=(TextView) convertView.findViewById(R.id.tv_sex);
				v.time=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(v);
			}else{
				v=(ViewHolder) convertView.getTag();
			}
			setView(v, position);
			return convertView;
		}
		
		private void setView(ViewHolder v,int position){
			HashMap<String, Object> hm=mData.get(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> user=(HashMap<String, Object>) hm.get("user");
			ImageOptions io=new ImageOptions(); 
			io.round=10;
			aq.id(v.userface).image(Utils.getPhotoUrl(user.get("pic").toString()),io).tag(user.get("id").toString());
			v.showname.setText(user.get("showname").toString());
			v.showname.setTag(user.get("id").toString());
			
			// sex must be an Integer object in the map, while age is parsed from its string form,
			// so "25" becomes 25; a missing value throws.
			Utils.setUserSexAge((Integer)user.get("sex"), Integer.valueOf(user.get("age").toString()), v.sex);
			
			
			String datediff=MyDate.getInstance().diff(hm.get("createtime").toString());
			v.time.setText(datediff);
		}
	}
	class ViewHolder{
		private ImageView userface;
		private TextView showname;
		private TextView sex;
		private TextView time;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid has no header, so position indexes mData directly, and the id comes from the
		// row's own userid rather than its nested user map.
		int userid=Integer.valueOf(mData.get(position).get("userid").toString());
		ModelUser.viewPage(userid);
	}

	@Override
	public void onResume() {
		// Data is fetched on every resume rather than once in initView, so the grid reloads each
		// time the fragment comes back to the foreground.
		getData();
		super.onResume();
	}
}
