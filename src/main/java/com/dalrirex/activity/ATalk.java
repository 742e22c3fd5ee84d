/*
 * Runs a one-to-one chat with the user whose id arrives as the "userid" intent extra. It loads
 * that user's profile first, then shows cached messages and fetches more through ModelTalk into
 * mData, which a two-template adapter draws as left (other user) or right (self) rows. Every
 * outgoing message, whether text, voice, photo, video or location, is encoded as a '|'-separated
 * content string. addItem appends it at once with a "sending" tip, uploads any files through
 * MyQiniu and hands the rebuilt content to send. Tapping a voice row downloads it and then plays
 * it on one shared MediaPlayer, with curPlaySoundPos marking the row that shows the stop icon.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodePath;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.model.ModelTalk;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.VoTalk;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Url;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyMessageEditor;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.xlistview.XListView;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoDownloadSource;
import com.dalrirex.vo.VoUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 虾友聊天
 */
@SuppressLint("HandlerLeak")
public class ATalk extends BaseActivity implements OnClickListener{
	
	private Context context;//上下文
	private ModelTalk mModelTalk;//model
	
	private XListView listview;//列表控件
	/**
	 * Replaced wholesale by getCacheList and getDataOver. Handlers and view tags store indexes
	 * into whichever list is current at the time.
	 */
	private List<VoTalk> mData = new ArrayList<VoTalk>();//列表数据
	private MyAdapter mAda;//列表适配器
	/**
	 * Stays 0 when the extra is missing. It is also used to derive the notification id in resume.
	 */
	public int mUserid;//聊天对象的用户id
	/**
	 * Stays false until the profile callback has shown the cache. Until then getUpData,
	 * getDownData and resume fetch nothing.
	 */
	private boolean isLoaded = false;//判断是否已经获取过聊天消息
	/**
	 * Set by each fetch and cleared only in getDataOver, so at most one fetch runs at a time.
	 */
	private boolean isLoading = false;//判断是否正在加载聊天消息
	private MyMessageEditor mMyMessageEditor;//消息编辑器
	private VoUser mVoUser;//用户信息
	
	private Drawable drPlay;//未播放时的语音图标
	private Drawable drStop;//播放时的语音图标
	private Drawable drLocation;//地址图标
	private MediaPlayer player;//媒体播放器
	/**
	 * Index into mData of the voice row currently playing, or -1 when none is.
	 */
	private int curPlaySoundPos=-1;//当前播放音频
	private Url mUrl;//文件处理类
	private SurfaceView mSurfaceview;//视频播放控件
	
	
	@Override
	protected void setLayout(){
		//配置标题
		mLayoutid = R.layout.a_talk;//布局
		// Placeholder title. The profile callback later writes the user's showname into
		// tv_page_title.
		mPageTitle = "加载中..";
	}
	
	@Override
	protected void initView(){
		// Order matters: views and the player must exist before listeners attach, and the adapter
		// must be set before the profile callback calls setData.
		_1_initView();
		_2_initListen();
		_3_initData();
		_4_initUserInfo();
	}
	
	//1.-----------------------------------初始化控件
	void _1_initView(){
		context = this;
		mUrl = new Url();
		mModelTalk = ModelTalk.getInstance();
		
		listview = (XListView) findViewById(R.id.listview_x);
		listview.setStackFromBottom(true);//设置默认滚动至底部
		listview.setFastScrollEnabled(true);//快速滚动开关
		mUserid = getIntent().getIntExtra("userid", 0);
		
		mMyMessageEditor = new MyMessageEditor(context).init(findViewById(R.id.view_back));
		
		//未播放语音时的图标
		drPlay = getResources().getDrawable(R.drawable.icon_gray_play);
		//播放语音时的图标
		drStop = getResources().getDrawable(R.drawable.icon_red_stop);
		//地址图标
		drLocation = getResources().getDrawable(R.drawable.icon_map_mark);
		
		mSurfaceview = (SurfaceView) findViewById(R.id.view_surfaceview);
		// Gives the surface the same size that playVideo later fixes on its holder.
		mSurfaceview.getLayoutParams().width = BaseConf.mVideoW;
		mSurfaceview.getLayoutParams().height = BaseConf.mVideoH;
		
		//语音播放器
		player = new MediaPlayer();
		player.setOnCompletionListener(onSoundCompleListen);
		// playSound calls prepareAsync, so playback actually begins here once preparation
		// finishes.
		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		
		
		//-----------判断参数
		if(mUserid == 0){
			Msg.show("参数不正确！");
			finish();
		}
		if(mUserid==BaseConf.userid){
			Msg.show("您不能和自己聊天！");
			finish();
		}
		
		Utils.log(getClass(), "正在聊天虾友："+ mUserid);
	}
	void _2_initListen(){
		// The tip stays hidden until the profile callback fills it. Tapping it hides it again
		// through onClick.
		aq.id(R.id.tv_tip).gone().clicked(this);
		
		//长按消息
		listview.setOnLongClickListener(onListviewLongClick);
		// Pull-to-refresh asks ModelTalk for the "up" direction and load-more for "down".
		// ModelTalk.getNewList decides what each direction returns.
		listview.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh(){
				getUpData();
			}
			@Override
			public void onLoadMore(){
				getDownData();
			}
		});
		//输入信息后，点击发布
		mMyMessageEditor.setOnBtnSendClick(onBtnSendClick);
		//发布语音
		mMyMessageEditor.setOnRecordSoundOver(onRecordSoundOver);
	}
	void _3_initData(){
		mAda = new MyAdapter();
		listview.setAdapter(mAda);
	}
	void _4_initUserInfo(){
		//获取用户信息
		ModelUser.getRow(mUserid, new Handler(){
			@Override
			public void handleMessage(Message msg){
				// The message editor and every fetch are enabled only inside this callback, once
				// the profile is known.
				mVoUser = (VoUser) msg.obj;
				
				//大标题
				aq.id(R.id.tv_page_title).text(mVoUser.showname);
				
				//显示消息编辑区
				aq.id(R.id.view_back).visible();
				
				//提示规则
				String tip = "";
				// favType 0 to 3 picks a prefix, for example 3 gives the mutual-follow sentence.
				// Any other value leaves the prefix empty, so only the conduct rule is shown.
				switch(mVoUser.favType){
				case 0:tip = "和陌生人打招呼时请保持社交礼仪。";break;
				case 1:tip = "对方现在还没有关注您。";break;
				case 2:tip = "您还没有关注对方。";break;
				case 3:tip = "双方已相互关注。";break;
				}
				tip += "交流过程中请勿发送骚扰、谩骂等不良信息，如经核实，将立即进行封号处理！";
				aq.id(R.id.tv_tip).text(tip).visible();
				
				//拉黑状态
				if(mVoUser.blackType > 0){
					tip = "您现在不能和对方进行交流。";
					aq.id(R.id.tv_tip).text(tip).visible();
					aq.id(R.id.view_back).gone();
				}else{
					//显示缓存聊天消息
					getCacheList();
					// Must be set before getDownData, otherwise its gate would reject this first
					// fetch.
					isLoaded = true;//缓存已显示，可以向服务器获取新消息
					getDownData();
					
					//记录聊天历史
					mModelTalk.addHistory(mVoUser.id);
					
					super.handleMessage(msg);
				}
			}
		});
	}
	
	//向上拉下载聊天记录
	void getUpData(){
		// Runs only after the cache is shown and while no other fetch is in flight. The result
		// comes back in getDataOver.
		if(isLoaded && !isLoading){
			isLoading = true;
			mModelTalk.getNewList(mData, mUserid,"up", getDataOver);
		}
	}
	//向下拉下载聊天记录
	void getDownData(){
		if(isLoaded && !isLoading){
			isLoading = true;
			mModelTalk.getNewList(mData, mUserid,"down", getDataOver);
		}
	}
	//获取缓存中的聊天消息
	public void getCacheList(){
		// Swaps the list reference. The adapter reads mData on every call, so it sees the new
		// list.
		mData = ModelTalk.getInstance().getCacheList(mUserid, true);
		setData();
		// Moves to the last row. With an empty list this becomes -1.
		listview.setSelection(listview.getCount()-1);//默认在最底部
	}
	
	//设置数据
	void setData(){
		//停止拉动
		listview.refreshBothStop();
		notifyDataSetChanged();
	}
	
	//页面交互
	//播放语音
	void playSound(int pos){
		//当有语音正在播放
		if(player != null && player.isPlaying()){
			// Captured before stopping, because the completion call below resets curPlaySoundPos
			// to -1.
			boolean same = curPlaySoundPos == pos;
			// stop() does not fire the completion listener, so the listener is invoked by hand to
			// restore the play icon. A tap on the row that is playing only stops it. A tap on
			// another row stops the current one and then plays the tapped one, e.g. row 5 playing
			// and row 3 tapped.
			playerStop();
			//执行停止后的事件
			onSoundCompleListen.onCompletion(player);
			//点的是正在播放的语音：只停止
			if(same)return;
		}
		
		//做播放开始动作
		if(curPlaySoundPos != pos){
			// Marks the row first so it redraws with the stop icon while the file prepares.
			curPlaySoundPos = pos;
			notifyDataSetChanged();
			// A player that has already been used must be reset before it accepts a new data
			// source.
			player.reset();
			Utils.log(getClass(), "播放音频");
			try {
				// Plays the local copy that downloadSource stored.
				player.setDataSource(mData.get(pos).sound.localUrl);
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	//音频播放完毕事件
	MediaPlayer.OnCompletionListener onSoundCompleListen = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp){
			// Clears the marker so the row that was playing redraws with the play icon.
			curPlaySoundPos = -1;
			notifyDataSetChanged();
		}
	};
	//停止播放
	void playerStop(){
		Utils.log(getClass(), "停止播放音频");
		if(player.isPlaying())player.stop();
	}
	
	//播放视频
	@SuppressWarnings("deprecation")
	void playVideo(int pos){
		// Streams from the network address rather than from a local file.
		final String url = mData.get(pos).video.netUrl;
		
		mSurfaceview.setVisibility(View.VISIBLE);
		SurfaceHolder surfaceHolder = mSurfaceview.getHolder();
		// Playback starts only in surfaceChanged. There a new MediaPlayer is bound to the holder
		// and prepared synchronously before it starts.
		surfaceHolder.addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceDestroyed(SurfaceHolder holder){ }
			@Override
			public void surfaceCreated(SurfaceHolder holder){ }
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDisplay(holder);
				try {
					Uri uri = Uri.parse(url);
					mediaPlayer.setDataSource(act, uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.start();
			}
		});
		surfaceHolder.setFixedSize(BaseConf.mVideoW, BaseConf.mVideoH);
		// Deprecated surface type, kept under the method's suppression for older platforms.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	//-----------------------信息收发
	//下载资源
	void downloadSource(int pos){
		VoTalk vo = mData.get(pos);
		// Defaults to the sound addresses and switches to the video ones for video rows.
		String netUrl = vo.sound.netUrl;
		String localUrl = vo.sound.localUrl;
		if(vo.isVideo){
			netUrl = vo.video.netUrl;
			localUrl = vo.video.localUrl;
		}
		
		// Carries the row index and addresses through the download, so the handler knows which row
		// to update.
		VoDownloadSource returnParams = new VoDownloadSource();
		returnParams.pos = pos;
		returnParams.netUrl = netUrl;
		returnParams.localUrl = localUrl;
		
		Utils.log(getClass(), "资源本地地址："+ localUrl);
		Utils.log(getClass(), "资源网络地址："+ netUrl);
		
		//下载资源
		mUrl.downloadSource(netUrl, localUrl, false, returnParams, handlerDownloadMsg);
	}
	
	/**
	 * 刷新列表数据
	 */
	void notifyDataSetChanged(){
		mAda.notifyDataSetChanged();
	}
	
	//下载数据
	private Handler handlerDownloadMsg = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			VoDownloadSource vo = (VoDownloadSource)msg.obj;
			int pos = vo.pos;
			// A null msg means success. Any other string becomes the row's tip and is shown in
			// place of its time.
			String str = vo.msg;
			
			mData.get(pos).tip = str;
			
			if(str == null){
				// On success the row is flagged playable and playback starts at once, as voice or
				// as video.
				if(mData.get(pos).isSound){
					Utils.log(act.getClass(), "可以播放音频");
					mData.get(pos).sound.canPlay = true;
					playSound(pos);
				}else{
					Utils.log(act.getClass(), "可以播放视频");
					mData.get(pos).video.canPlay = true;
					playVideo(pos);
				}
			}
			
			notifyDataSetChanged();
		}
	};
	
	//发布语音
	Handler onRecordSoundOver = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// obj[0] is the duration in seconds as a string, and obj[1] is the recorded file's
			// path.
			Object[] obj = (Object[])msg.obj;
			final String time = (String) obj[0];//语音时长，单位：秒
			Utils.log(getClass(), "发布音频，"+ time +"秒");
			
			//当语音小于1秒时，不允许发布
			if(Double.valueOf(time) < 1){
				Utils.log(getClass(), "取消音频发布");
				
				final TextView tip = (TextView) findViewById(R.id.tv_tip_bottom);
				tip.setText("有效语音应该在1秒以上！");
				tip.setVisibility(View.VISIBLE);
				tip.postDelayed(new Runnable(){
					@Override
					public void run(){
						tip.setVisibility(View.GONE);
					}
				}, 3000);
				aq.id(R.id.view_record_sound_mask).gone();
				return;
			}
			
			
			final String path = (String) obj[1];//语音本地文件地址
			// Builds e.g. "soundct|<path>|12|<size>". addItem reads arr[1] as the path, arr[2] as
			// the seconds and arr[3] as the size.
			final String content = "soundct|"+ path +"|"+ time +"|"+ MyFile.formetFileSize(MyFile.getLength(path));
			
			//正常发布
			if(Double.valueOf(time) < 30.0){
				addItem(content);
			//发布30秒时确认
			}else{
				MyAlertDialog dialog = new MyAlertDialog(act);
				dialog.showComfirm("语音大于30\"", "本次语音 "+ time +"\"，确定发送吗？", new Handler(){
					@Override
					public void handleMessage(Message msg){
						addItem(content);
					}
				});
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	Handler onBtnSendClick = new Handler() {
		@Override
		public void handleMessage(Message msg){
			// Plain text carries no type prefix, so addItem matches no kind and neither uploads
			// nor reformats it. Blank input is ignored.
			String content = mMyMessageEditor.mEetTextDitorEditer.getText().toString().trim();
			if(content.equals(""))return;
			
			addItem(content);
			//重置文本
			mMyMessageEditor.mEetTextDitorEditer.setText("");
		}
	};
	//返回聊天数据
	Handler getDataOver = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Ends the in-flight fetch so the next pull or resume can start another one.
			isLoaded = true;//已经获取过聊天消息
			isLoading = false;//加载结束
			
			//添加数据
			mData = (List<VoTalk>)msg.obj;
			// setData also stops both pull animations.
			setData();
		}
	};
	//聊天列表适配器
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			// Reads the current mData every time, so list swaps are picked up without re-setting
			// the adapter.
			return mData.size();
		}

		@Override
		public Object getItem(int position){
			// Rows are read from mData by position, so these two return fixed values.
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}
		
    	//定义有多少个模板
    	@Override
    	public int getViewTypeCount(){
    		return 2;
    	}
    	//决定使用哪个模板
    	@Override
    	public int getItemViewType(int position){
    		// The row's pos must be 0 (left, the other user) or 1 (right, self), matching the two
    		// templates declared above. addItem always uses 1.
    		return Integer.valueOf(mData.get(position).pos);
    	}
    	
		@Override
		public View getView(int position, View vv, ViewGroup parent){
			ViewHolder hh1 = new ViewHolder();
			ViewHolder hh2 = new ViewHolder();
			
			final VoTalk hm = mData.get(position); 
			int type = getItemViewType(position);
			
			// A new row inflates its side's layout and stores its holder in the tag. A recycled
			// row, which the list offers only for the same type, just rebinds.
			if(vv == null){
				int layout_id;
				
				switch(type){
					//左侧
					case 0:
						layout_id = R.layout.listview_talk_left;
						vv = Utils.incView(aq.getContext(), layout_id);
						
						getViews(hh1, vv);
						//页面导航
						hh1.userface.setTag(hm.userid);
						hh1.userface.setOnClickListener(ATalk.this);
						//页面显示
						setViews(position, hh1, hm, mVoUser.pic, mVoUser.id, type);
						//储存状态
						vv.setTag(hh1);
					break;
					//右侧
					case 1:
						layout_id = R.layout.listview_talk_right;
						vv = Utils.incView(aq.getContext(), layout_id);
						
						getViews(hh2, vv);
						//页面导航
						hh2.userface.setTag(hm.userid);
						hh2.userface.setOnClickListener(ATalk.this);
						//页面显示
						setViews(position, hh2, hm, BaseConf.vo_userinfo.pic, BaseConf.vo_userinfo.id, type);
						//储存状态
						vv.setTag(hh2);
					break;
				}
			}else{
				switch(type){
					//左侧
					case 0:
						hh1 = (ViewHolder) vv.getTag();
						setViews(position, hh1, hm, mVoUser.pic, mVoUser.id, type);
					break;
					//右侧
					case 1:
						hh2 = (ViewHolder) vv.getTag();
						setViews(position, hh2, hm, BaseConf.vo_userinfo.pic, BaseConf.vo_userinfo.id, type);
					break;
				}
			}
			
			return vv;
		}
		
		//获取item上的控件
		void getViews(ViewHolder hh, View vv){
			hh.userface = (ImageView) vv.findViewById(R.id.img_userface);
			hh.content = (EmoticonsTextView) vv.findViewById(R.id.tv_content);
			hh.time = (TextView) vv.findViewById(R.id.tv_time);
			hh.contentView = vv.findViewById(R.id.view_content);
			hh.img = (ImageView) vv.findViewById(R.id.img);
		}
		
		//设置控件数据
		void setViews(int pos, ViewHolder hh, VoTalk hm, String userface, int userid, int type){
			// Recycled rows may have shown a photo or hidden text before, so both are reset first.
			aq.id(hh.img).image(R.drawable.nopic).gone();
			hh.content.setVisibility(View.VISIBLE);
			
			//设置用户头像、用户导航
			ImageOptions io = new ImageOptions();
			io.round = 10;
			aq.id(hh.userface).image(Utils.getPhotoUrl(userface), io);
			
			//处理不同的消息展示
			String content = hm.content;
			// Voice rows show the stop icon when their index equals curPlaySoundPos, otherwise the
			// play icon. The text becomes the seconds and the size.
			if(hm.isSound){
				//播放语音时的图标切换
				if(curPlaySoundPos == pos){
					hh.content.setCompoundDrawablesWithIntrinsicBounds(drStop,null,null,null);//设置左图标
				}else hh.content.setCompoundDrawablesWithIntrinsicBounds(drPlay,null,null,null);//设置左图标
				
				content = " "+ hm.sound.sec +"\" 秒语音 "+ hm.sound.size;
			}else if(hm.isVideo){
				aq.id(hh.img).image(hm.video.pic).visible();
				content = hm.video.sec +"\" 视频 "+ hm.video.size;
			}else if(hm.isAddr){
				hh.content.setCompoundDrawablesWithIntrinsicBounds(drLocation,null,null,null);//设置左图标
				content = " "+ hm.location.addr;
			}else if(hm.isPhoto){
				// Photo rows show only the image and hide the text view.
				aq.id(hh.img).image(hm.photo.netUrl).visible();
				hh.content.setVisibility(View.GONE);
				content = "";
			}else{
				hh.content.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);//清除左图标
			}
			//聊天的内容或图片
			hh.content.setText(content);
			
			//发布时间
			String datediff = MyDate.getInstanceDateTime().diff(hm.createtime);
			hh.time.setText(datediff);
			
			//发布状态
			if(hm.tip != null && !hm.tip.equals("")){
				hh.time.setText(hm.tip);
			}
			
			//用户导航点击侦听
			hh.userface.setTag(userid);
			hh.userface.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					int userid = (Integer) v.getTag();
					ModelUser.viewPage(userid);
				}
			});
			
			//用户内容点击侦听
			hh.contentView.setTag(pos);
			hh.contentView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					int pos = (Integer)v.getTag();
					itemClick(pos);
				}
			});
		}
	}
	//点击消息
	private void itemClick(int pos){
		Utils.log(getClass(), "点击列表");
		
		// Text rows do nothing. Only address and photo rows build an intent; video rows open
		// through Utils and voice rows go through download-then-play.
		VoTalk vo = mData.get(pos);
		Intent intent = null;
		
		//地址
		if(vo.isAddr){
			Utils.log(getClass(), "点击的为地点");
			intent = new Intent(act, ADisplayMap.class);
			// ADisplayMap receives a one-element list of maps with addr, lng and lat keys.
			ArrayList<HashMap<String, Object>> al = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("addr", vo.location.addr);
			map.put("lng", vo.location.lng);
			map.put("lat", vo.location.lat);
			al.add(map);
			intent.putExtra("map", al);
		//图片
		}else if(vo.isPhoto){
			Utils.log(getClass(), "点击的为图片");
			intent = new Intent(act, ADisplayPhoto.class);
			intent.putExtra("pic", new String[]{vo.photo.netUrl});
			// ADisplayPhoto gets a one-image array that starts at index 0.
			intent.putExtra("pos", 0);
		//视频
		}else if(vo.isVideo){
			Utils.activityDisplayVideo(act, vo.video.netUrl);
		}else if(vo.isVideo || vo.isSound){
			if(vo.isVideo)
				Utils.log(getClass(), "点击的为视频");
			else
				Utils.log(getClass(), "点击的为音频");
			//下载资源，完成后播放
			downloadSource(pos);
		}
		
		if(intent != null){
			startActivity(intent);
			Utils.setOverridePendingTransition(act);//动画
		}
	}
	
	//页面交互
	@Override
	public void onClick(View v){
		// Every click, whatever its id, is also passed on to mMyMessageEditor.
		switch(v.getId()){
		case R.id.tv_tip:
			aq.id(R.id.tv_tip).gone();
			break;
		}
		mMyMessageEditor.onClick(v);
	}
	//长按消息框
	OnLongClickListener onListviewLongClick = new OnLongClickListener(){
		@Override
		public boolean onLongClick(View v){
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	//添加一个新的聊天item
	private void addItem(String content){
		Utils.log(getClass(), "发布的content："+ content);
		
		// Builds the local message before any upload: kind flags come from the prefix, pos 1 puts
		// it on the right, and createtime is Unix seconds.
		final VoTalk vo = new VoTalk();
		String[] arr = content.split("\\|");
		vo.isSound = arr[0].equals("soundct");
		vo.isPhoto = arr[0].equals("photoct");
		vo.isVideo = arr[0].equals("videoct");
		vo.isAddr = arr[0].equals("locationct");
		vo.codeid = mUserid;
		vo.userid = BaseConf.userid;
		vo.isread = 0;
		vo.pos = 1;
		vo.createtime = String.valueOf(System.currentTimeMillis() / 1000);
		vo.tip = "发送中..";
		// Records the index the message will occupy once it is added.
		vo.item = mData.size();
		vo.content = content;
		mData.add(vo);
		
		notifyDataSetChanged();
		//滚动到最底部
		listview.setSelection(listview.getCount()-1);
		
		//储存需要发送给服务器的参数
		final String[] arr2 = arr;
		
		//判断文件类型
		String upType = "";
		if(vo.isSound){
			upType = "talk-sound";
		}
		if(vo.isPhoto){
			upType = "talk-img";
		}
		if(vo.isVideo){
			upType = "talk-video";
		}
		
		//上传侦听
		MyQiniu qiniu = MyQiniu.getInstance(act, upType);
		qiniu.data = mData.size();
		qiniu.handlerUploadUping = new Handler(){
			@Override
			public void handleMessage(Message msg){
				String[] arr = (String[])msg.obj;
				// arr[2] of the progress message is the percentage, e.g. giving "发送中..45%".
				vo.tip = "发送中.."+ arr[2] +"%";
				notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
		
		//上传
		String[] upFiles = new String[0];
		if(vo.isPhoto){
			upFiles = new String[]{arr[1]};
			vo.photo.netUrl = upFiles[0];
			vo.photo.size = arr[2];
		}
		if(vo.isSound){
			upFiles = new String[]{arr[1]};
			vo.sound.localUrl = vo.sound.netUrl = upFiles[0];
			vo.sound.sec = arr[2];
			vo.sound.size = arr[3];
		}
		if(vo.isVideo){
			upFiles = new String[]{arr[1],arr[2]};
			vo.video.localUrl = vo.video.netUrl = upFiles[0];
			vo.video.pic = upFiles[1];
			vo.video.sec = arr[3];
			vo.video.size = arr[4];
		}
		if(vo.isAddr){
			// Location content is "locationct|lng|lat|addr", and the coordinates are parsed as
			// doubles.
			vo.location.lng = Double.valueOf(arr[1]);
			vo.location.lat = Double.valueOf(arr[2]);
			vo.location.addr = arr[3];
		}
		Utils.log(getClass(), "上传的文件："+ Arrays.toString(upFiles));
		
		//附带参数
		String params = "";
		
		//接受返回的地址，并存储地址到服务器
		qiniu.uploads(upFiles, params, null, new Handler(){
			@Override
			public void handleMessage(Message msg){
				String[] re = (String[])msg.obj;
				Utils.log(getClass(), "上传完成："+ Arrays.toString(re));
				
				//将上传完成的图片地址保存至所发布数据
				HashMap<String, Object> hm = Vo.vo2hashmap(vo);
				//提供发送给服务器的参数
				if(vo.isSound){
					arr2[1] = re[0];
				}
				if(vo.isVideo){
					arr2[1] = re[0];
					arr2[2] = re[1];
				}
				if(vo.isPhoto){
					arr2[1] = re[0];
				}
				
				//获得content
				String content = "";
				for(int i=0;i<arr2.length;i++)
					content += "|"+ arr2[i];
				
				hm.put("content", content.substring(1));
				//发送给服务器
				send(vo, hm);
				
				super.handleMessage(msg);
			}
		});
		
	}
	//发送至服务器
	private void send(final VoTalk vo, HashMap<String, Object> hm){
		// The reply map supplies the server's createtime and id. Clearing tip makes the row show
		// the time again.
		mModelTalk.post(vo, hm, mVoUser, new Handler(){
			@Override
			public void handleMessage(Message msg){
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				vo.tip = null;
				
				if(vo.isVideo)
					vo.video.pic = Utils.getPhotoUrl(vo.video.pic,100,100);//缩略图
				vo.createtime = hm.get("createtime").toString();
				vo.id = (Integer)hm.get("id");
				// Stores the sent message through ModelTalk's add with false, then redraws the
				// list.
				ModelTalk.getInstance().add(vo, false);
				
				//更新列表
				setData();
				
				super.handleMessage(msg);
			}
		});
	}
	//返回键
	@Override
	public void onBackPressed(){
		// The editor gets the back press first. The page finishes only when the editor returns
		// false.
		if(mMyMessageEditor.onBackPressed()==false){
			finish();
		}
	}
	//重新获得焦点
	@Override
	public void resume(){
		// Fetches newer messages on each return to the page. Before the profile loads, the
		// isLoaded gate makes this a no-op.
		getDownData();
		
		//删除通知
		MyNotify notify = new MyNotify(act);
		// Hides the notification numbered mUserid + 300, e.g. 342 for user 42.
		notify.hide(mUserid + 300);
	}
	
	//列表项控件
	class ViewHolder{
		ImageView userface;
		EmoticonsTextView content;
		TextView time;
		View contentView;
		ImageView img;
	}
	//页面销毁
	@Override
	public void onDestroy() {
		// Stops the voice player only if it is playing, then releases it. Any failure is printed
		// and does not prevent super.onDestroy.
		try {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results without data are ignored. requestCode picks the kind of message to send.
		if(data != null){
			String content;
			String path,time,size;
			double lng, lat;
			
			switch(requestCode){
				//从相册中返回数据
				case 101:
					String[] pic = data.getStringArrayExtra("selected");
					if(pic == null) return;
					
					MyImage mi = new MyImage();
					String savePath = CodePath.CACHE_PHOTO;
					
					// Each selected picture is passed through MyImage.setThumb, and the returned
					// path is sent as its own photo message.
					for(int i=0;i<pic.length;i++){
						String fileName = UUID.randomUUID().toString();
						fileName = savePath + fileName;
						
						//储存压缩图片
						path = mi.setThumb(pic[i], 1000, 1000, 50);
						pic[i] = path;
						Utils.log(getClass(), "选中的图片："+ Arrays.toString(pic));
						
						//添加到发送列表
						content = "photoct|"+ path +"|"+ MyFile.formetFileSize(MyFile.getLength(path));
						addItem(content);
						
					}
				break;
				//视频
				case 115:
					path = data.getStringExtra("path");
					time = data.getStringExtra("time");
					size = MyFile.formetFileSize(MyFile.getLength(path));
					
					//发布视频
					content = "videoct|"+ path +"|"+ path +".jpg"+"|"+ time +"|"+ size;
					addItem(content);
				break;
				//分享地点
				case 114:
					// A missing coordinate defaults to 0, so the content becomes e.g.
					// "locationct|0.0|0.0|<addr>".
					lng = data.getDoubleExtra("lng", 0);
					lat = data.getDoubleExtra("lat", 0);
					String addr = data.getStringExtra("addr");
					
					//添加到发送列表
					content = "locationct|"+ lng +"|"+ lat +"|"+ addr;
					addItem(content);
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
