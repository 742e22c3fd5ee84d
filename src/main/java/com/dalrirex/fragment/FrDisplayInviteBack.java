/*
 * Shows the replies to one invite in a pull-to-refresh list, with a message editor for posting a
 * new reply. Pulling down and loading more both call getData. getData hides the editor and starts
 * a LIST_INVITE_BACK task for the invite id. setData then copies the result in and shows the
 * editor again. Tapping a row makes that row's author the reply target. The send handler posts the
 * text with that target as an ADD_INVITE_BACK task and puts the returned reply at the top of the
 * list.
 */
package com.dalrirex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.dalrirex.view.MyMessageEditor;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrDisplayInviteBack extends BaseFragment implements AdapterView.OnItemClickListener {

	private XListView mListviewBack;
	private AdapterBack mAdaBack;
	private int mInviteid=0;
	private List<HashMap<String, Object>> mDataBack=new ArrayList<HashMap<String,Object>>();
	private MyMessageEditor mEditor;
	/**
	 * User id the next reply is addressed to; it stays 0 until a row is tapped and is sent as
	 * backtouserid.
	 */
	private int mBackToUserid=0;
	// 系统重建页面时用（转屏、进程恢复），参数从 getArguments() 取回
	public FrDisplayInviteBack(){
	}

	/**
	 * Stores the id both in the field and in the arguments Bundle under "inviteid", the key
	 * initView reads.
	 */
	public FrDisplayInviteBack(int inviteid){
		this.mInviteid=inviteid;
		Bundle b=new Bundle();
		b.putInt("inviteid", inviteid);
		setArguments(b);
	}
	

	@Override
	public void setLayoutid() {
		mLayoutId=R.layout.fr_display_invite_back;
	}

	@Override
	protected void initView() {
		mInviteid=getArguments().getInt("inviteid");
		// The list field acts as a set-up flag, so the editor, listeners and adapter are built
		// once per instance, while the invite id is reread on every call.
		if(mListviewBack==null){
			mEditor=new MyMessageEditor(v.getContext());
			_1_view();
			_2_listen();
			_3_data();
		}
	}
	
	private void _1_view(){
		mEditor.init(v);
		mEditor.setCanPlus(false);
		mEditor.setCanVoice(false);
		mEditor.setOnBtnSendClick(onBtnSendClick);
		
		mListviewBack=(XListView) findViewById(R.id.listview_x);
		aq.id(mListviewBack).margin(0, 0, 0, 0);
	}
	private void _2_listen(){
		mListviewBack.setOnItemClickListener(this);
		mListviewBack.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
			}
			
			// no paging: loading more reloads the whole list
			@Override
			public void onLoadMore() {
				getData();
			}
		});
	}
	private void _3_data(){
		mAdaBack=new AdapterBack();
		mListviewBack.setAdapter(mAdaBack);
	}
	private void getData(){
		// The editor stays hidden while a request is out, and only setData shows it again.
		mEditor.hideEditor();
		MainService.getInstance().newTask(
				CodeUrl.LIST_INVITE_BACK,
				Utils.getHashMap("inviteid", mInviteid),
				new Handler(){public void handleMessage(Message msg) {
					setData((List< HashMap<String, Object>>) msg.obj);
					super.handleMessage(msg);
				};});
	}
	private void setData(List<HashMap<String, Object>> data){
		// Replaces the whole list with the result; refreshBothStop then ends both the pull-down
		// and the load-more indicators.
		mDataBack.clear();
		for (int i = 0; i < data.size(); i++) {
			mDataBack.add(data.get(i));
		}
		mAdaBack.notifyDataSetChanged();
		mListviewBack.refreshBothStop();
		mEditor.showEditor();
	}
	
	class AdapterBack extends BaseAdapter implements View.OnClickListener{
		@Override
		public int getCount() {
			// getItem and getItemId return placeholders, so click handling reads mDataBack by
			// position instead.
			return mDataBack.size();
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
			ViewHolderBack v;
			// Only a new row inflates the layout and caches its child views in a holder kept as
			// the row's tag; recycled rows reuse that holder.
			if(convertView==null){
				convertView=Utils.incView(act, R.layout.listview_share_back);
				v=new ViewHolderBack();
				v.userface=(ImageView) convertView.findViewById(R.id.img_userface);
				v.showname=(TextView) convertView.findViewById(R.id.tv_showname);
				v.showname2=(TextView) convertView.findViewById(R.id.tv_showname2);
				v.usertouser=(TextView) convertView.findViewById(R.id.tv_usertouser);
				v.time=(TextView) convertView.findViewById(R.id.tv_time);
				v.content=(EmoticonsTextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(v);
			}else{
				v=(ViewHolderBack) convertView.getTag();
			}
			setView(v, position);
			return convertView;
		}
		
		private void setView(ViewHolderBack v,int position){
			HashMap<String, Object> hm=mDataBack.get(position);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> user=(HashMap<String, Object>) hm.get("user");
			// An empty map means no target; it is replaced by the nested touser map only when
			// backtouserid is not "0".
			HashMap<String, Object> touser=new HashMap<String, Object>();
			if(!hm.get("backtouserid").equals("0")){
				touser=(HashMap<String, Object>) hm.get("touser");
			}
			ImageOptions io=new ImageOptions();
			io.round=10;
			// The avatar and both names carry their user id as a string tag, which onClick parses;
			// the avatar corners are rounded to 10.
			aq.id(v.userface).image(Utils.getPhotoUrl(user.get("pic").toString()),io).tag(user.get("id").toString()).clicked(this);
			v.showname.setText(user.get("showname").toString());
			v.showname.setTag(user.get("id").toString());
			v.showname.setOnClickListener(this);
			// Example: backtouserid "0" hides the connecting text and second name, while "7" shows
			// touser's showname and makes it open that user's page.
			if(hm.get("backtouserid").toString().equals("0")){
				v.usertouser.setVisibility(View.GONE);
				v.showname2.setVisibility(View.GONE);
			}else{
				v.usertouser.setVisibility(View.VISIBLE);
				v.showname2.setVisibility(View.VISIBLE);
				v.showname2.setText(touser.get("showname").toString());
				v.showname2.setTag(touser.get("id").toString());
				v.showname2.setOnClickListener(this);
			}
			String datediff=MyDate.getInstance().diff(hm.get("createtime").toString());
			v.time.setText(datediff);
			v.content.setText(hm.get("content").toString());
		}

		@Override
		public void onClick(View v) {
			// Throws NumberFormatException if a tag is not a decimal integer, so every view given
			// this listener must carry a user id tag.
			int userid=Integer.valueOf(v.getTag().toString());
			ModelUser.viewPage(userid);
			
		}
	}
	class ViewHolderBack{
		private ImageView userface;
		private TextView showname;
		private TextView showname2;
		private TextView usertouser;
		private TextView time;
		private EmoticonsTextView content;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unchecked")
		HashMap<String,Object> hm=(HashMap<String, Object>) mDataBack.get(position-1).get("user");// 列表的第0行是下拉刷新的头部
		// Only the reply target changes here: the editor shows the chosen name, and the id goes
		// out with the next reply.
		mBackToUserid=Integer.valueOf(hm.get("id").toString());
		mEditor.setBacktoShow(hm.get("showname").toString());
	}
	@Override
	public void onResume() {
		mListviewBack.refreshHeader();
		super.onResume();
	}
	/**
	 * Runs when the editor's send button fires; for empty text it shows a prompt, keeps the
	 * keyboard open and sends nothing.
	 */
	Handler onBtnSendClick=new Handler(){public void handleMessage(android.os.Message msg) {
		String content=mEditor.mEetTextDitorEditer.getText().toString();
		if(content.equals("")){
			Msg.show("您还是说点什么吧！");
			mEditor.setKeyBoardShow();
		}else{
			mEditor.setKeyBoardHide();
			// The button stays disabled with a sending label until the task answers, which blocks
			// a second send of the same text.
			mEditor.mBtnTextDitorSend.setText("发送中");
			mEditor.mBtnTextDitorSend.setEnabled(false);
			MainService.getInstance().newTask(
					CodeUrl.ADD_INVITE_BACK,
					Utils.getHashMap("inviteid,content,backtouserid", mInviteid,content,mBackToUserid),
					new Handler(){public void handleMessage(android.os.Message msg) {
						Msg.show("回复成功！");
						mEditor.mEetTextDitorEditer.setText("");
						mEditor.mBtnTextDitorSend.setText("发送");
						mEditor.mBtnTextDitorSend.setEnabled(true);
						// The returned reply goes to index 0, so it appears first without a
						// reload.
						mDataBack.add(0, (HashMap<String, Object>) msg.obj);
						mAdaBack.notifyDataSetChanged();
					};});
		}
	};};
}
