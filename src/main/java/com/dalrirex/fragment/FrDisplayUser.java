/*
 * Shows one member's profile page, with one layout for the logged-in member's own profile and
 * another for anyone else, chosen by comparing the stored id with BaseConf.userid. The id is
 * passed in through the fragment arguments and read back in initView, which arranges the views and
 * click listeners. Each onResume reloads the record through ModelUser.getRow, whose handler stores
 * it in mVo and fills the views. mVo stays null until that load returns, so some actions check it
 * first. Changes made here (display name, blacklist, follow state) are written to the "user"+id
 * cache and sent to the server as MainService tasks.
 */
package com.dalrirex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.BaseConf;
import com.dalrirex.BaseFragment;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayMap;
import com.dalrirex.activity.ADisplayPhoto;
import com.dalrirex.activity.ADisplayUserInfo;
import com.dalrirex.activity.AMsg;
import com.dalrirex.activity.ASet;
import com.dalrirex.activity.ATalk;
import com.dalrirex.activity.AUserFavUsersAndFans;
import com.dalrirex.activity.AUserShare;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.dialog.MyPopEditText;
import com.dalrirex.dialog.MyPopmenu;
import com.dalrirex.model.ModelReport;
import com.dalrirex.model.ModelUser;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoUser;

import java.util.ArrayList;
import java.util.HashMap;

public class FrDisplayUser extends BaseFragment implements View.OnClickListener {
	/**
	 * Stays 0 until initView reads the id back from the arguments.
	 */
	private int mUserid = 0;
	/**
	 * Null until the first ModelUser.getRow reply arrives; every method that reads its fields
	 * depends on that load having finished.
	 */
	private VoUser mVo;
	private ModelUser mUser;
	/**
	 * Built for every profile, but its button is only made visible when viewing another member.
	 */
	private MyPopmenu mPopmenu;

	// 系统重建页面时用（转屏、进程恢复），虾友id从参数里取回
	public FrDisplayUser() {
		mUser = new ModelUser();
	}

	/**
	 * The id is also put into the arguments so that initView can read it back after the
	 * no-argument constructor recreates the page.
	 */
	public FrDisplayUser(int userid) {
		mUserid = userid;
		mUser = new ModelUser();
		Bundle b = new Bundle();
		b.putInt("userid", userid);
		setArguments(b);
	}

	@Override
	public void setLayoutid() {
		mLayoutId = R.layout.fr_display_user;
		mPageTitle = "　虾友资料";
	}

	@Override
	protected void initView() {
		// Needs arguments holding "userid", so the fragment must be created through the
		// one-argument constructor or given the same Bundle.
		mUserid = getArguments().getInt("userid");
		this._1_view();
		this._2_listen();
	}

	private void _1_view() {
		//检测是否为我的资料
		if (BaseConf.userid == mUserid) {
			//设为从左至右贯穿满屏
			aq.id(this.findViewById(R.id.sv)).margin(0, 0, 0, 0);
			//隐藏下方的按钮
			aq.id(this.findViewById(R.id.view_footer)).gone();
			//用户头像部分
			View view_user_header = (View) this.findViewById(R.id.view_user_header).getParent().getParent();
			// The header view is taken two parents up from view_user_header, and that outer
			// container is set to full width.
			aq.id(view_user_header).margin(0, 0, 0, 0);
			//显示设置按钮，隐藏返回按钮
			aq.id(this.findViewById(R.id.btn_page_set)).visible();
			aq.id(this.findViewById(R.id.btn_page_back)).gone();
			//修改title为不可点击
			aq.id(this.findViewById(R.id.tv_page_title)).clicked(null);
		} else {
			//非我的资料
			aq.id(this.findViewById(R.id.btn_page_more)).visible();
			aq.id(this.findViewById(R.id.btn_talk)).visible();
			aq.id(this.findViewById(R.id.btn_addfav)).visible();
			aq.id(this.findViewById(R.id.btn_page_back)).visible();
		}
		
		//初始化按钮弹出菜单
		mPopmenu = new MyPopmenu(act).setData("设置备注|加入黑名单|举报该虾友").setOnPopupItemClickListener(new com.dalrirex.dialog.MyPopmenu.onPopupItemClickListener() {
			@Override
			public void onClick(String[] data, String txt, int pos) {
				// pos follows the order of the "|"-separated labels: 0 sets a remark, 1
				// blacklists, 2 reports.
				switch (pos) {
				case 0:
					if (mVo == null) break;// 虾友资料还没加载完
					// In setFavType, 1 means we follow them and 3 means we follow each other, so a
					// remark is only allowed when we follow them.
					if (mVo.favType != 1 && mVo.favType != 3) {
						Msg.show("必须要先关注对方，才能设置昵称！");
					} else {
						// mHandlerShowname is handed to the edit box as the callback for the
						// entered name.
						new MyPopEditText(act).init("设置显示昵称", (TextView)findViewById(R.id.header_tv_showname), mHandlerShowname);
					}
					break;
				case 1:
					// addBlack runs from the handler given to the confirm dialog, not straight
					// from the menu.
					new MyAlertDialog(act).showComfirm("您确定将该虾友要加入黑名单吗？", new Handler(){
						@Override
						public void handleMessage(Message msg) {
							addBlack();
						};
					});
					break;
				case 2:
					new ModelReport().show(act, mUserid);
					break;
				}
			}
		});
	}
	
	/**
	 * msg.obj carries the new display name. The name goes into mVo, the cache and the screen
	 * before the server request, and the empty Handler means the server reply is not used.
	 */
	private Handler mHandlerShowname = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("userid", BaseConf.userid);
			hm.put("codeid", mUserid);
			hm.put("showname", msg.obj);
			// Assumes mVo is already loaded.
			mVo.showname = msg.obj.toString();
			MyFile.writeCache("user" + mUserid, Vo.vo2str(mVo));
			aq.id(findViewById(R.id.tv_showname)).text("["+msg.obj.toString()+"]");
			//更新到服务器
			MainService.getInstance().newTask(CodeUrl.USER_SAVE_SHOWNAME, hm,new Handler());
		};
	};

	//屏蔽该虾友
	private void addBlack() {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("codeid", mUserid);
		// The reply sets blackType to 1 and rewrites the cache so the cached record matches the
		// server.
		MainService.getInstance().newTask(CodeUrl.ADD_BLACK, hm, new Handler() {
			public void handleMessage(Message msg) {
				Msg.show("已成功加入黑名单");
				mVo.blackType = 1;
				MyFile.writeCache("user" + mUserid, Vo.vo2str(mVo));
				super.handleMessage(msg);
			};
		});
	}

	private void _2_listen() {
		aq.id(this.findViewById(R.id.btn_page_more)).clicked(this);
		
		aq.id(this.findViewById(R.id.header_tv_nickname)).clicked(this);
		aq.id(this.findViewById(R.id.header_btn_info)).clicked(this);
		aq.id(this.findViewById(R.id.header_img_userface)).clicked(this);
		aq.id(this.findViewById(R.id.view_share)).clicked(this);
		aq.id(this.findViewById(R.id.view_lastaddr)).clicked(this);
		aq.id(this.findViewById(R.id.btn_addfav)).clicked(this);
		aq.id(this.findViewById(R.id.btn_talk)).clicked(this);
		aq.id(this.findViewById(R.id.btn_page_set)).clicked(this);
		aq.id(this.findViewById(R.id.btn_favusers)).clicked(this);
		aq.id(this.findViewById(R.id.btn_fans)).clicked(this);
	}

	/**
	 * Shows a placeholder in the nickname and clears the id until the reply calls setData.
	 */
	private void _3_data() {
		aq.id(this.findViewById(R.id.header_tv_nickname)).text("获取虾友数据中..");
		aq.id(this.findViewById(R.id.header_tv_id)).text("");
		ModelUser.getRow(mUserid, new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				mVo = (VoUser)msg.obj;
				setData();
				super.handleMessage(msg);
			};
		});
	}

	/**
	 * Requires mVo to be loaded. It runs on every reload, so it must overwrite every field it
	 * sets.
	 */
	void setData() {
		if (BaseConf.userid != mUserid) {
			aq.id(this.findViewById(R.id.tv_page_title)).text(mVo.showname);
		}
		mUser.setUserHeaderView(aq,v,mVo);
		aq.id(this.findViewById(R.id.tv_city_2)).text(mVo.city1+" " + mVo.city2);
		//自我简介
		aq.id(this.findViewById(R.id.tv_content_2)).text(mVo.content);
		//关注数、粉丝数
		aq.id(this.findViewById(R.id.tv_favusers)).text(String.valueOf(mVo.favusers));
		aq.id(this.findViewById(R.id.tv_fans)).text(String.valueOf(mVo.fans));
		// lastTime is turned into a string and passed to MyDate.diff, which gives the text shown
		// in brackets after the address.
		aq.id(this.findViewById(R.id.tv_lastaddr)).text(mVo.lastAddr+" ("+MyDate.getInstance().diff(mVo.lastTime+"")+")");
		if (mVo.isHider == 1 || mVo.lastAddr.equals("")) {
			this.aq.id(this.findViewById(R.id.view_lastaddr)).gone();
		}
		
		// shareLast is a comma-separated list, and all three slots img_0..img_2 are always filled.
		// For example, "a,b" gives 80x80 URLs for img_0 and img_1 and "" for img_2, and "a,,c"
		// leaves img_1 empty.
		String[] arr = mVo.shareLast.split(",");
		String url = "";
		for (int i = 0; i < 3; i++) {
			url = "";
			if (i < arr.length && ! arr[i].equals("")) {
				url = Utils.getPhotoUrl(arr[i],80,80);
			}
			// The view id is looked up by its resource name, so the layout needs ids img_0, img_1
			// and img_2.
			aq.id(this.findViewById(Utils.getResId("img_"+i, Utils.RESID_ID))).image(url).visible();
		}
		// For the own profile, the fresh record replaces BaseConf.vo_userinfo and is saved. For
		// other profiles, only the follow button text is updated.
		if (BaseConf.userid == mUserid) {
			BaseConf.vo_userinfo = mVo;
			ModelUser.saveMyInfo();
		} else {
			setFavType();
		}
	}

	private void setFavType() {
		//虾友自己 不用调用这个
		if (BaseConf.userid != mUserid) {
			String text = "";
			// Any favType other than 0 to 3 leaves the button text empty.
			switch (mVo.favType) {
			case 0:
				//未关注对方
				text = "关注";
				break;
			case 1:
				//已关注对方
				text = "取消关注";
				break;
			case 2:
				//对方已经关注我们，未关注对方
				text = "关注\n对方已关注";
				break;
			case 3:
				//我们两个人都相互关注了
				text = "取消关注";
				break;
			}
			this.aq.id(this.findViewById(R.id.btn_addfav)).text(text);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for actions that do not open a page, such as the popup menu or the follow
		// request.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.header_btn_info:
		case R.id.header_tv_nickname:
			intent = new Intent(act, ADisplayUserInfo.class);
			intent.putExtra("userid", mUserid);
			break;
		case R.id.btn_page_more:
			mPopmenu.showAsDropDown(this.findViewById(R.id.btn_page_more));
			break;
		case R.id.header_img_userface:
			// The photo and map actions do nothing until the profile has loaded.
			if (mVo == null) break;
			intent = new Intent(act,ADisplayPhoto.class);
			intent.putExtra("pic", new String[]{mVo.pic});
			break;
		case R.id.view_share:
			intent = new Intent(act,AUserShare.class);
			intent.putExtra("userid", mUserid);
			break;
		case R.id.view_lastaddr:
			if (mVo == null) break;
			intent = new Intent(act,ADisplayMap.class);
			// ADisplayMap receives a list with this single point in it.
			ArrayList<HashMap<String, Object>> al = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("addr", mVo.lastAddr);
			map.put("lng", mVo.lastLng);
			map.put("lat", mVo.lastLat);
			al.add(map);
			intent.putExtra("map", al);
			break;
		case R.id.btn_addfav:
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("userid", mUserid);
			// The button is disabled until the reply arrives, so a second tap cannot send a second
			// request.
			aq.id(this.findViewById(R.id.btn_addfav)).enabled(false).text("处理中..");
			MainService.getInstance().newTask(CodeUrl.ADD_USER_FAV, hm, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					aq.id(findViewById(R.id.btn_addfav)).enabled(true);
					// The reply text is the new follow state as a number. For example, "1" sets
					// favType to 1, and setFavType then shows "取消关注".
					mVo.favType = Integer.valueOf(msg.obj.toString());
					MyFile.writeCache("user" + mUserid, Vo.vo2str(mVo));
					setFavType();
					super.handleMessage(msg);
				}
			});
			break;
		case R.id.btn_talk:
			intent = new Intent(act,ATalk.class);
			intent.putExtra("userid", mUserid);
			break;
		case R.id.btn_page_msg:
			intent = new Intent(act, AMsg.class);
			break;
		case R.id.btn_page_set:
			intent = new Intent(act, ASet.class);
			break;
		case R.id.btn_favusers:
		case R.id.btn_fans:
			intent = new Intent(act,AUserFavUsersAndFans.class);
			intent.putExtra("userid", mUserid);
			break;
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on pages opened from here appear on return.
		_3_data();
	}

}
