package com.dalrirex.fragment;

import android.content.Intent;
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
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.ATalk;
import com.dalrirex.code.CodeNotifyNum;
import com.dalrirex.model.ModelTalk;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.xlistview.XListView;
import com.dalrirex.vo.VoTalkHistory;

import java.util.ArrayList;
import java.util.List;

public class FrListTalkHistory extends BaseFragment implements AdapterView.OnItemClickListener {
	private List<VoTalkHistory> mData = new ArrayList<VoTalkHistory>();
	public FrListTalkHistory() {
	}

	public void setLayoutid() {
		mLayoutId = R.layout.fr_list_talk_history;
	}

	protected void initView() {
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
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
	}
	
	public void getData(){
		ModelTalk.getInstance().getHistoryList(new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				mData = (List<VoTalkHistory>) msg.obj;
				CodeNotifyNum.mTalk = 0;//未读总数即各会话未读数之和
				for (VoTalkHistory vo : mData) CodeNotifyNum.mTalk += vo.newCount;
				CodeNotifyNum.setTalk();
				mAda.notifyDataSetChanged();
				listview.refreshBothStop();
				super.handleMessage(msg);
			};
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (pos != 0) {
			Intent intent = new Intent(act, ATalk.class);
			intent.putExtra("userid", mData.get(pos-1).id);
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		if(listview!=null){

			listview.refreshHeader();
		}
		super.onResume();
	}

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
		public View getView(int position, View vv, ViewGroup parent) {
			ViewHolder hh = null;
			if (vv == null) {
				vv = Utils.incView(aq.getContext(), R.layout.listview_user);
				hh = new ViewHolder();
				hh.userface = (ImageView) vv.findViewById(R.id.img_userface);
				hh.showname = (TextView) vv.findViewById(R.id.tv_showname);
				hh.sex = (TextView) vv.findViewById(R.id.tv_sex);
				hh.lv = (TextView) vv.findViewById(R.id.tv_userlv);
				hh.content = (EmoticonsTextView) vv.findViewById(R.id.tv_content);
				hh.time = (TextView) vv.findViewById(R.id.tv_time);
				hh.alpha = (TextView) vv.findViewById(R.id.alpha);
				hh.num = (TextView) vv.findViewById(R.id.tv_num); // 未读消息
				vv.setTag(hh);
			} else {
				hh = (ViewHolder) vv.getTag();
			}

			setView(hh, position);
			return vv;
		}

		void setView(ViewHolder hh, int pos) {
			VoTalkHistory hm = mData.get(pos);
			
			hh.sex.setVisibility(View.GONE);
			hh.lv.setVisibility(View.GONE);
			hh.alpha.setVisibility(View.GONE);
			hh.num.setVisibility(View.GONE); // 未读消息
			
			ImageOptions io = new ImageOptions();
			io.round = 10;
			
			aq.id(hh.userface).image(Utils.getPhotoUrl(hm.userface), io).tag(hm.id);
			hh.showname.setText(hm.showname);
			hh.showname.setTag(hm.id);
			hh.content.setText(hm.content);

			String datediff = MyDate.getInstance().diff(hm.time);
			hh.time.setText(datediff);
			
			if(hm.newCount>0){
				hh.num.setVisibility(View.VISIBLE);
				hh.num.setText(hm.newCount+"");
			}
			
			hh.userface.setTag(hm.id);
			hh.userface.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), ADisplayUser.class);
					intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
					v.getContext().startActivity(intent);
				}
			});
		}
	}

	class ViewHolder {
		ImageView userface;
		TextView showname;
		TextView sex;
		TextView lv;
		EmoticonsTextView content;
		TextView time;
		TextView alpha;
		TextView num; // 未读消息
	}

}
