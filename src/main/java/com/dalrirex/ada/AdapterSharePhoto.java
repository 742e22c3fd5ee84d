/*
 * Turns a list of share posts, each a map holding the author, text, photos, an optional video,
 * counters and a list of replies, into rows of an Android list. getView inflates a row or reuses
 * one through a ViewHolder, fills it from mData, then calls bindSourcePicList, bindSourceVideo,
 * bindBackList and listen to fill the child views and attach click handlers. Clicks store the
 * chosen post index (mPos), reply index (mBackPos) and reply target (mBackToUserid) in shared
 * public fields. They then message the outside handlers or open the mSelectMore menu, whose
 * handler reads those fields later, so a reply click must set them before the menu acts.
 */
package com.dalrirex.ada;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayMap;
import com.dalrirex.activity.ADisplayPhoto;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyAlertDialog;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.message.EmoticonsTextView;
import com.dalrirex.view.tools.MySelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class AdapterSharePhoto extends BaseAdapter {
	// One map per post, filled by the caller. getView calls toString on many keys, so a missing
	// key gives null and throws NullPointerException.
	public List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public JSONArray mJsonArr;
	// mHandlerBack gets a message whose obj is true when a post's like button is pressed.
	// mHandlerShowBackView gets the label text for the reply input.
	public Handler mHandlerBack, mHandlerShowBackView;
	// mBackPos indexes the "back" list of the post at mPos. Both are written by click handlers and
	// read afterwards by the mSelectMore handler.
	public int mBackPos, mPos;
	public AQuery mAq;
	// "0" means the reply goes to the post itself. Any other value is the user id of the reply
	// being answered.
	public String mBackToUserid="0";
	public MySelect mSelectMore;
	// When true, tapping a row does not open the post detail screen.
	public boolean mIsDisplay=false;
	
	// Indexed directly by a post's "face" value, so only 0 to 4 are valid; anything else throws
	// ArrayIndexOutOfBoundsException.
	private Drawable[] mFace = new Drawable[5];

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
 
	public AdapterSharePhoto(AQuery aq,
							 Handler handlerBack,
							 Handler handlerShow,
							 boolean isDisplay
			) {
 
		mAq = aq;
		mHandlerBack = handlerBack;
		mHandlerShowBackView = handlerShow;
		mIsDisplay=isDisplay;

		// Loads the drawables named icon_red_face_0 through icon_red_face_4 by resource name.
		for (int i = 0; i < mFace.length; i++) {
			mFace[i] = aq.getContext().getResources().getDrawable(Utils.getResId("icon_red_face_" + i, Utils.RESID_DRAWABLE));
		}
		// Action menu for the user's own replies. Its handler treats msg.what 0 as delete and 1 as
		// copy.
		mSelectMore = new MySelect(aq.getContext()).init().setData("删除").setHandler(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(android.os.Message msg) {
				// The reply list is fetched when the menu message arrives, from whatever post mPos
				// points to at that moment.
				final List<Map<String, Object>> backlist = (List<Map<String, Object>>) mData.get(mPos).get("back");
				switch (msg.what) {
				case 0:
					// The handler given to the confirm dialog is what sends the delete request.
					new MyAlertDialog(mAq.getContext()).showComfirm("删除确认", "您确定要删除该回复吗？不可恢复喔！", new Handler() {
						@Override
						public void handleMessage(android.os.Message msg) {
							Msg.loading("正在提交请求，请稍等..");
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("shareid", mData.get(mPos).get("id").toString());
							hm.put("backid", backlist.get(mBackPos).get("id").toString());
							MainService.getInstance().newTask(CodeUrl.DEL_SHARE_BACK, hm, new Handler() {
								@Override
								public void handleMessage(android.os.Message msg) {
									Msg.dismissLoading();
									// A reply obj of "ok" counts as success. Likes (isgood "1")
									// are counted under "goods" and other replies under "backs".
									// So deleting a like from a post with goods 5 stores 4, then
									// removes the entry and redraws.
									if (msg.obj.toString().equals("ok")) {
										String key="backs";
										if(backlist.get(mBackPos).get("isgood").toString().equals("1")){
											key="goods";
										}
										// Parsing through toString accepts the count whether it is
										// stored as a String or an Integer.
										int backs = Integer.valueOf(mData.get(mPos).get(key).toString());
										mData.get(mPos).put(key, backs - 1);
										backlist.remove(mBackPos);
										notifyDataSetChanged();
									}
								};
							});
							super.handleMessage(msg);
						};
					});
					break;
				case 1:
					// Copies the text of the selected reply, at mBackPos in the post at mPos.
					Utils.copyText(backlist.get(mBackPos).get("content").toString());
					Msg.show("复制成功");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its views. A recycled row takes the
		// cached holder from its tag.
		if (convertView == null) {
			convertView = Utils.incView(mAq.getContext(), R.layout.listview_share);
			
			holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.img_userface);
			holder.face = (ImageView) convertView.findViewById(R.id.img_face);
			holder.sell_bg=(ImageView) convertView.findViewById(R.id.img_sell_bg);
			holder.souceImg[0] = (ImageView) convertView.findViewById(R.id.img1);
			holder.souceImg[1] = (ImageView) convertView.findViewById(R.id.img2);
			holder.souceImg[2] = (ImageView) convertView.findViewById(R.id.img3);
			holder.souceImg[3] = (ImageView) convertView.findViewById(R.id.img4);
			holder.souceImg[4] = (ImageView) convertView.findViewById(R.id.img5);
			holder.souceImg[5] = (ImageView) convertView.findViewById(R.id.img6);
			holder.souceImg[6] = (ImageView) convertView.findViewById(R.id.img7);
			holder.souceImg[7] = (ImageView) convertView.findViewById(R.id.img8);
			holder.souceImg[8] = (ImageView) convertView.findViewById(R.id.img9);
			holder.showname = (TextView) convertView.findViewById(R.id.tv_showname);
			holder.sex = (TextView) convertView.findViewById(R.id.tv_sex);
			holder.lv = (TextView) convertView.findViewById(R.id.tv_userlv);
			holder.goods = (TextView) convertView.findViewById(R.id.tv_goods);
			holder.backs = (TextView) convertView.findViewById(R.id.tv_backs);

			holder.content = (EmoticonsTextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.consume= (TextView) convertView.findViewById(R.id.tv_consume);
			holder.sell= (TextView) convertView.findViewById(R.id.tv_sell);

			holder.backlist = (LinearLayout) convertView.findViewById(R.id.view_backlist);
			holder.sourcelist = (LinearLayout) convertView.findViewById(R.id.view_sourcelist);
			
			holder.btn_zan = (LinearLayout) convertView.findViewById(R.id.btn_goods);
			holder.btn_back = (LinearLayout) convertView.findViewById(R.id.btn_backs);
			holder.btn_share = (LinearLayout) convertView.findViewById(R.id.btn_share);
			
			holder.view_consume = (LinearLayout) convertView.findViewById(R.id.view_consume);
			holder.btn_location = convertView.findViewById(R.id.btn_location);
			holder.item = convertView.findViewById(R.id.view_share_item);
			
			holder.vv_img= (ImageView) convertView.findViewById(R.id.vv_img);//视频缩略图
			holder.vv_tip= (TextView) convertView.findViewById(R.id.vv_tip);	//视频说明
			holder.view_vv=convertView.findViewById(R.id.view_vv);	//视频显示布局

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> hm = mData.get(position);
		final Map<String, Object> user = (Map<String, Object>) hm.get("user");

		ImageOptions io = new ImageOptions();
		io.round = 10;
		mAq.id(holder.userface).image(Utils.getPhotoUrl(user.get("pic").toString()), io).tag(user.get("id").toString());

		// The "face" value is parsed and used as an index into mFace.
		holder.face.setImageDrawable(mFace[Integer.valueOf(hm.get("face").toString())]);
		holder.showname.setText(user.get("showname").toString());
		holder.showname.setTag(user.get("id").toString());

		// sex is cast straight to Integer, so it must be stored as an Integer. age and ex are
		// parsed from text.
		Utils.setUserSexAge((Integer) user.get("sex"), Integer.valueOf(user.get("age").toString()), holder.sex);
		Utils.setUserLv(Integer.valueOf(user.get("ex").toString()), holder.lv);

		holder.content.setText(hm.get("content").toString());
		// The location button is shown only when showaddr is "1"; otherwise it is hidden even if
		// addr is set.
		if (hm.get("showaddr").toString().equals("1")) {
			holder.btn_location.setVisibility(View.VISIBLE);
			holder.location.setText(hm.get("addr").toString());
		} else {
			holder.btn_location.setVisibility(View.GONE);
		}
		String datediff = MyDate.getInstance().diff(hm.get("createtime").toString());
		holder.time.setText(datediff);
		// Both "0.00" and "0" count as no spending and hide the block. Otherwise consumeusers "3"
		// and consumemoney "25.00" give the text 3人消费25元, with ".00" removed.
		if(hm.get("consumemoney").toString().equals("0.00")||hm.get("consumemoney").toString().equals("0")){
			holder.consume.setVisibility(View.GONE);
			holder.view_consume.setVisibility(View.GONE);
		}else{
			holder.view_consume.setVisibility(View.VISIBLE);
			holder.consume.setVisibility(View.VISIBLE);
			holder.consume.setText(hm.get("consumeusers").toString()+"人消费"+hm.get("consumemoney").toString().replace(".00", "")+"元");
		}
		
		//出售详情
		if(hm.get("sellmoney").toString().equals("0.00")||hm.get("sellmoney").toString().equals("0")){
			holder.sell_bg.setVisibility(View.GONE);
			holder.sell.setVisibility(View.GONE);
		}else{
			// Unlike the spending text, the sell price is shown as stored, with no ".00" removed.
			holder.sell_bg.setVisibility(View.VISIBLE);
			holder.sell.setVisibility(View.VISIBLE);
			holder.sell.setText("￥"+hm.get("sellmoney").toString());
		}
		
		holder.goods.setText(hm.get("goods").toString());
		holder.backs.setText(hm.get("backs").toString());
 
		// Both are called on every bind because rows are recycled. Each one must reset visibility,
		// or a row would keep the previous post's media.
		bindSourcePicList(holder.souceImg, hm);
		bindSourceVideo(holder.view_vv,holder.vv_tip,holder.vv_img, hm,position);
		

		final List<Map<String, Object>> backlist = (List<Map<String, Object>>) hm.get("back");
		// An empty reply list hides the container so a recycled row shows no old replies.
		if (backlist.size() == 0) {
			holder.backlist.setVisibility(View.GONE);
		} else {
			holder.backlist.setVisibility(View.VISIBLE);
			bindBackList(position, holder.backlist, backlist);
		}

		// Listeners are attached again on each bind, because a recycled row now stands for a
		// different position.
		listen(holder, hm, position);

		return convertView;
	}

	// Fills up to nine 90x90 thumbnails. Extra sources are not shown as thumbnails, but the photo
	// viewer still gets every URL. Each image's tag holds its index, so a tap opens ADisplayPhoto
	// at that photo.
	void bindSourcePicList(ImageView[] img, Map<String, Object> hm) {

		final List<Map<String, Object>> list = (List<Map<String, Object>>) hm.get("source");

		int wh = 90;
 
		// Runs over all nine holder slots so that unused ones can be hidden.
		for (int i = 0; i < 9; i++) {
			if (i < list.size()) {
				String url = Utils.getPhotoUrl(list.get(i).get("url").toString(), wh, wh);
				mAq.id(img[i]).image(url).visible();
				img[i].setTag(i);
				img[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] pic = new String[list.size()];
						for (int j = 0; j < pic.length; j++) {
							pic[j] = list.get(j).get("url").toString();
						}
						Intent intent = new Intent(mAq.getContext(), ADisplayPhoto.class);
						intent.putExtra("pic", pic);
						intent.putExtra("pos", (Integer) v.getTag());
						BaseConf.act.startActivity(intent);
						Utils.setOverridePendingTransition(BaseConf.act);
					}
				});
			} else {
				// Hides a slot with no source so a reused row does not show the last post's
				// picture.
				img[i].setVisibility(View.GONE);
			}
		}
	}

	// Uses only the first entry of "sourceVideo". A url with fewer than four comma-separated parts
	// throws ArrayIndexOutOfBoundsException.
	void bindSourceVideo(View view,TextView tip,ImageView img, Map<String, Object> hm,int pos) {
		
		List<Map<String, Object>> list = (List<Map<String, Object>>) hm.get("sourceVideo");
		if(list.size()==0){
			view.setVisibility(View.GONE);
			return;
		}else{
			view.setVisibility(View.VISIBLE);
		} 
		
		// url holds: thumbnail path, video path, and two description parts
		final String[] arr= list.get(0).get("url").toString().split("\\,");
		
		String imgPath=arr[0];
		// The caption joins the third and fourth parts with a quote mark between them.
		tip.setText(arr[2]+" \" " +arr[3]);
		// Tapping the thumbnail plays the video path, the second part, through
		// Utils.activityDisplayVideo.
		mAq.id(img).image(Utils.getPhotoUrl(imgPath,100,100)).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				Utils.activityDisplayVideo((Activity)mAq.getContext(), arr[1]);
			}
		});
		
	}

	// Rebuilds every reply row on each bind. removeAllViews comes first so a recycled container
	// does not pile up replies from earlier binds.
	void bindBackList(final int pos, LinearLayout view, final List<Map<String, Object>> list) {
		view.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View v = Utils.incView(mAq.getContext(), R.layout.listview_share_back);

			ImageView userface = (ImageView) v.findViewById(R.id.img_userface);
			ImageView good = (ImageView) v.findViewById(R.id.img_good);

			TextView showname1 = (TextView) v.findViewById(R.id.tv_showname);
			TextView showname2 = (TextView) v.findViewById(R.id.tv_showname2);
			TextView usertouser = (TextView) v.findViewById(R.id.tv_usertouser);
			EmoticonsTextView content = (EmoticonsTextView) v.findViewById(R.id.tv_content);
			TextView time = (TextView) v.findViewById(R.id.tv_time);
 

			Map<String, Object> hm = list.get(i);
			Map<String, Object> user = (Map<String, Object>) hm.get("user");
			Map<String, Object> touser = (Map<String, Object>) hm.get("touser");

			ImageOptions io = new ImageOptions();
			io.round = 7;
			mAq.id(userface).image(Utils.getPhotoUrl(user.get("pic").toString()), io);

			// A like entry shows the like icon and hides the text. INVISIBLE keeps the icon's
			// space for plain replies.
			if (hm.get("isgood").toString().equals("1")) {
				good.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
			} else {
				good.setVisibility(View.INVISIBLE);
				content.setVisibility(View.VISIBLE);
			}

			// A backtouserid of "0" is a plain reply. Any other value shows the answered user's
			// name from "touser", which opens that user when tapped.
			if (hm.get("backtouserid").toString().equals("0")) {
				usertouser.setVisibility(View.GONE);
				showname2.setVisibility(View.GONE);
			} else {
				usertouser.setVisibility(View.VISIBLE);
				showname2.setVisibility(View.VISIBLE);
				showname2.setText(touser.get("showname").toString());
				showname2.setTag(touser.get("id").toString());
				showname2.setOnClickListener(userClick);
			}

			showname1.setText(user.get("showname").toString());
			showname1.setTag(user.get("id").toString());
			showname1.setOnClickListener(userClick);

			content.setText(hm.get("content").toString());

			String datediff = MyDate.getInstance().diff(hm.get("createtime").toString());
			time.setText(datediff);

			// The tag holds the reply index. A tap stores it with the post position and the author
			// id. The user's own reply opens the action menu; anyone else's sends "回复 " plus their
			// name, so the next reply answers them.
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();

					Map<String, Object> user = (Map<String, Object>) list.get(position).get("user");
					mBackPos = position;
					mPos = pos;
					mBackToUserid = user.get("id").toString();
					// BaseConf.userid is turned into a string so it can be compared with the
					// stored id text.
					if (mBackToUserid.equals(BaseConf.userid+"")) {
						mSelectMore.show();
					} else {
						String showname = user.get("showname").toString();
						Message msg = new Message();
						msg.obj = "回复 " + showname;
						mHandlerShowBackView.sendMessage(msg);
					}

				}
			});
			// A long press copies the reply text. It also records the same selection as a tap, and
			// returning true stops a click from firing too.
			v.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int position = (Integer) v.getTag();
					Map<String, Object> hm = list.get(position);
					Map<String, Object> user = (Map<String, Object>) hm.get("user");

					mBackPos = position;
					mPos = pos;
					mBackToUserid = user.get("id").toString();

					Utils.copyText(hm.get("content").toString());
					Msg.show("复制成功");
					return true;
				}
			});

			view.addView(v);
		}
	}

	// One listener shared by all name and avatar views. Each view's tag must hold a numeric user
	// id string, which is parsed to int for ADisplayUser.
	OnClickListener userClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mAq.getContext(), ADisplayUser.class);
			intent.putExtra("userid", Integer.valueOf(v.getTag().toString()));
			((Activity) mAq.getContext()).startActivity(intent);
			Utils.setOverridePendingTransition((Activity) mAq.getContext());
		}
	};

	void listen(ViewHolder holder, final Map<String, Object> hm, final int position) {
		holder.userface.setOnClickListener(userClick);
		holder.showname.setOnClickListener(userClick);
		holder.btn_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPos is set before the message is sent, so the receiving handler can see which
				// post was liked.
				mPos = position;
				Message msg = new Message();
				msg.obj = true;
				mHandlerBack.sendMessage(msg);
			}
		});
		
		holder.btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPos = position;
				// Resets the target to "0" so the new comment is on the post, not an answer to an
				// earlier reply.
				mBackToUserid = "0";
				Message msg = new Message();
				msg.obj = "评论";
				mHandlerShowBackView.sendMessage(msg);
			}
		});

		holder.btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// A tap opens ADisplayShare with the post id as an int, unless the adapter is already used
		// in the detail view.
		holder.item.setTag(position);
		holder.item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!mIsDisplay){
					int position = (Integer) v.getTag();
					Intent intent = new Intent(mAq.getContext(), ADisplayShare.class);
					intent.putExtra("shareid", Integer.valueOf(mData.get(position).get("id").toString()));
					((Activity) mAq.getContext()).startActivity(intent);
					Utils.setOverridePendingTransition((Activity) mAq.getContext());
				}
			
			}
		});
		
		// A long press copies the post text and returns true so no click follows.
		holder.item.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int pos = (Integer) v.getTag();
				Utils.copyText(mData.get(pos).get("content").toString());
				Msg.show("复制成功");
				return true;
			}
		});
		
		// Passes a one-item list holding the whole post map to ADisplayMap.
		holder.btn_location.setTag(position);
		holder.btn_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				Intent intent = new Intent(mAq.getContext(), ADisplayMap.class);
				ArrayList<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
				map.add(mData.get(position));
				intent.putExtra("map", map);
				((Activity) mAq.getContext()).startActivity(intent);

				Utils.setOverridePendingTransition((Activity) mAq.getContext());
			}
		});
		
		
	}

	// Holds one row's views, cached in the row's tag, so findViewById runs only when a row is
	// first inflated.
	class ViewHolder {
		ImageView userface, face;
		ImageView sell_bg;
		ImageView[] souceImg = new ImageView[9];
		TextView showname, time;
		TextView sex, lv;
		EmoticonsTextView content;
		TextView location;
		TextView goods, backs,consume,sell;
		View view_vv;
		
		LinearLayout backlist, sourcelist,btn_zan,btn_back,btn_share,view_consume;
		
		View btn_location,item;
		
		ImageView vv_img;
		TextView vv_tip;
		
	}

}
