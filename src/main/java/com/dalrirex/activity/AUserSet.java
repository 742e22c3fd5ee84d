/*
 * Profile-editing screen. It copies the logged-in user's VoUser into text views, lets each row be
 * edited through pickers and popups that write back into those same views, and then save() reads
 * the views and posts them to the server. The server's reply is merged into BaseConf.vo_userinfo
 * and persisted. Avatar changes go through onActivityResult: pick a photo, shrink it, crop it,
 * shrink it again, upload it, and then handler_upload_over stores the new path. The "want to go"
 * and "already gone" places are picked in ASearchNetSource, and mSetView records which list should
 * receive the result.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseActivity;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyDateView;
import com.dalrirex.dialog.MyLoading;
import com.dalrirex.dialog.MyPopEditText;
import com.dalrirex.model.ModelUser;
import com.dalrirex.model.ModelWantAlreadyGo;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyDate;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.tools.MySelect;
import com.dalrirex.view.tools.MySelectCity;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoSearchQunar;
import com.dalrirex.vo.VoUser;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class AUserSet extends BaseActivity implements OnClickListener {

	/**
	 * Selectors for sex, relationship status and job; each one shows its "|"-separated choices and
	 * writes the chosen label into the bound TextView.
	 */
	private MySelect sSex;
	private MySelect sFeeling;
	private MySelect sJob;

	/**
	 * Container that the next place returned from ASearchNetSource is added to. It is set just
	 * before that activity is launched and read in onActivityResult.
	 */
	private LinearLayout mSetView;
	private ModelWantAlreadyGo modelWantAlreadyGo;
	private LinearLayout mViewWantgo, mViewAlreadygo;
	private MyLoading mLoading;

	@Override
	protected void setLayout() {

		this.mLayoutid = R.layout.a_user_set;
		this.mPageTitle = "资料设置";
	}

	@Override
	protected void initView() {
		// Created first because save() and the upload handler both show and dismiss this loader.
		mLoading = new MyLoading(act);
		_1_view();
		_2_listen();
		_3_data();
	}

	void _1_view() {

		// Must exist before _3_data runs, since _3_data renders the place lists through it.
		modelWantAlreadyGo = new ModelWantAlreadyGo(act);

		// 性别选择框
		sSex = new MySelect(act).init("帅哥|美女").setView("tv_sex");

		// 感情状态选择框
		sFeeling = new MySelect(act).init("保密|单身|热恋中|已婚|同性")
				.setView("tv_feeling");

		// 职业
		sJob = new MySelect(act).init("计算机/互联网/通信|生产/工艺/制造|商业/服务业/个性经营|金融/银行/投资/保险|文化/广告/传媒|娱乐/艺术/表演|医疗/护理/制药|律师/法务|教育/培训|公务员/事业单位|学生|无").setView("tv_job");
		
		// The two containers that hold the place entries. save() reads them back out through
		// getWantgoAlreadygoData.
		mViewWantgo = (LinearLayout) findViewById(R.id.view_wantgo);
		mViewAlreadygo = (LinearLayout) findViewById(R.id.view_alreadygo);

	}

	void _2_listen() {

		aq.id(R.id.btn_userface).clicked(this);
		aq.id(R.id.btn_nickname).clicked(this);
		aq.id(R.id.btn_sex).clicked(this);
		aq.id(R.id.btn_birthday).clicked(this);
		aq.id(R.id.btn_city).clicked(this);
		aq.id(R.id.btn_qq).clicked(this);
		aq.id(R.id.btn_mail).clicked(this);
		aq.id(R.id.btn_content).clicked(this);
		aq.id(R.id.btn_fav).clicked(this);
		aq.id(R.id.btn_feeling).clicked(this);
		aq.id(R.id.btn_movie).clicked(this);
		aq.id(R.id.btn_music).clicked(this);
		aq.id(R.id.btn_school).clicked(this);
		aq.id(R.id.btn_co).clicked(this);
		aq.id(R.id.btn_job).clicked(this);
		aq.id(R.id.btn_page_ok).clicked(this);
		aq.id(R.id.btn_wantgo).clicked(this);
		aq.id(R.id.btn_alreadygo).clicked(this);

	}

	/**
	 * Fills the views only when a user is logged in; otherwise the views keep their layout
	 * defaults.
	 */
	void _3_data() {

		if (ModelUser.isLogin()) {

			ImageOptions io = new ImageOptions();
			// The avatar image is drawn with rounded corners of radius 10.
			io.round = 10;

			VoUser vo = BaseConf.vo_userinfo;
			aq.id(R.id.img_userface).image(Utils.getPhotoUrl(vo.pic), io);
			aq.id(R.id.tv_nickname).text( vo.nickname);
			// Sex, feeling and job are stored as values that Utils maps to display names, so the
			// views hold labels rather than the stored values.
			aq.id(R.id.tv_sex).text( Utils.getSexName(vo.sex));
			aq.id(R.id.tv_birthday).text( MyDate.getInstanceDate().long2str(vo.birthday));
			aq.id(R.id.tv_city).text(vo.city2);
			aq.id(R.id.tv_qq).text(vo.qq);
			aq.id(R.id.tv_mail).text(vo.mail);
			aq.id(R.id.tv_content).text(vo.content);
			aq.id(R.id.tv_feeling).text(Utils.getFeelingName(vo.feeling));
			aq.id(R.id.tv_fav).text(vo.fav);
			aq.id(R.id.tv_movie).text(vo.movie);
			aq.id(R.id.tv_music).text(vo.music);
			aq.id(R.id.tv_school).text(vo.school);
			aq.id(R.id.tv_co).text(vo.co);
			aq.id(R.id.tv_job).text(Utils.getJobName(vo.job));
			
			// Renders the user's saved place lists into their containers.
			modelWantAlreadyGo.setWantAlreadyGoByListHashmap(vo.wantgo, mViewWantgo, true);
			modelWantAlreadyGo.setWantAlreadyGoByListHashmap(vo.alreadygo, mViewAlreadygo, true);
			
		}
	}

	/**
	 * Every field is read back from what the views currently show, so sex, feeling, job and
	 * birthday are sent as display text. The request is sent asynchronously, and the handler runs
	 * once the reply arrives.
	 */
	private void save() {

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("nickname", getTxt(R.id.tv_nickname) );
		params.put("sex", getTxt(R.id.tv_sex));
		params.put("birthday", getTxt(R.id.tv_birthday));

		params.put("city", getTxt(R.id.tv_city));
		params.put("qq", getTxt(R.id.tv_qq));
		params.put("mail", getTxt(R.id.tv_mail));
		params.put("content", getTxt(R.id.tv_content));
		params.put("feeling", getTxt(R.id.tv_feeling));

		params.put("fav", getTxt(R.id.tv_fav));
		params.put("movie", getTxt(R.id.tv_movie));
		params.put("music", getTxt(R.id.tv_music));
		params.put("school", getTxt(R.id.tv_school));
		params.put("co", getTxt(R.id.tv_co));
		params.put("job", getTxt(R.id.tv_job));
		
		params.put("wantgo", modelWantAlreadyGo.getWantgoAlreadygoData(mViewWantgo));
		params.put("alreadygo", modelWantAlreadyGo.getWantgoAlreadygoData(mViewAlreadygo));

		mLoading.show("正在保存数据，请稍等..", true);

		MainService.getInstance().newTask(CodeUrl.USER_SAVE_INFO, params, new Handler() {
					public void handleMessage(Message msg) {

						mLoading.dismiss();
						// The reply object is cast directly to a map of the server's fields.
						HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;

						// These keys are overwritten with the server's values, so the stored user
						// holds what the server returned for them instead of the label text read
						// from the screen.
						params.put("sex", hm.get("sex"));
						params.put("feeling", hm.get("feeling"));
						params.put("job", hm.get("job"));
						params.put("birthday", hm.get("birthday"));
						
						// Fields that are never sent, such as age, con, looking and the three city
						// parts, are copied into the map from the reply.
						params.put("age", hm.get("age"));
						params.put("con", hm.get("con"));
						params.put("looking", hm.get("looking"));

						params.put("city1", hm.get("city1"));
						params.put("city2", hm.get("city2"));
						params.put("city3", hm.get("city3"));
						
						params.put("wantgo", hm.get("wantgo"));
						params.put("alreadygo", hm.get("alreadygo"));

						// Merges the map into the existing user object, so fields not in params
						// are kept, and then persists the result.
						BaseConf.vo_userinfo = (VoUser) Vo.hashmap2vo(params, VoUser.class, BaseConf.vo_userinfo);
						ModelUser.saveMyInfo();
						super.handleMessage(msg);
					}
				});
	}

	@Override
	public void onClick(View v) {

		Intent i = null;

		switch (v.getId()) {

		// Both place buttons start the search with request code 1 and return early. mSetView
		// decides which list receives the result.
		case R.id.btn_wantgo:
			i = new Intent(act, ASearchNetSource.class);
			i.putExtra("pageTitle", "想去的地方");
			mSetView = (LinearLayout) findViewById(R.id.view_wantgo);
			startActivityForResult(i, 1);
			Utils.setOverridePendingTransition(this);
			return;
		case R.id.btn_alreadygo:	
			i = new Intent(act, ASearchNetSource.class);
			i.putExtra("pageTitle", "去过的地方");
			mSetView = (LinearLayout) findViewById(R.id.view_alreadygo);
			startActivityForResult(i, 1);
			Utils.setOverridePendingTransition(this);
			return;
			
		case R.id.btn_city:
			new MySelectCity().init(act, R.id.tv_city).show();
			break;

		case R.id.btn_qq:
			// Restricts the QQ popup to numeric input.
			new MyPopEditText(this).init("QQ",aq.id(R.id.tv_qq).getTextView()).setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		case R.id.btn_userface: // 点击上传头像
			// Opens the photo picker; the result is handled in onActivityResult.
			Utils.activityCustomPhotoSelect(act, 1);
			break;

		case R.id.btn_nickname:
			new MyPopEditText(this).init("昵称", aq.id(R.id.tv_nickname).getTextView());
			break;

		case R.id.btn_sex:
			sSex.show();
			break;

		case R.id.btn_birthday:
			// The date picker opens on the birthday text currently shown and writes the chosen
			// date back into the same view.
			new MyDateView(act).setView((TextView) findViewById(R.id.tv_birthday))
					.showDate(aq.id(R.id.tv_birthday).getText().toString());
			break;

		case R.id.btn_content:
			new MyPopEditText(this).init("个性签名", aq.id(R.id.tv_content).getTextView());
			break;

		case R.id.btn_mail:
			new MyPopEditText(this).init("邮箱",aq.id(R.id.tv_mail).getTextView());
			break;

		case R.id.btn_feeling:
			sFeeling.show();
			break;

		case R.id.btn_fav:
			new MyPopEditText(this).init("兴趣爱好", aq.id(R.id.tv_fav).getTextView());
			break;

		case R.id.btn_movie:
			new MyPopEditText(this).init("电影", aq.id(R.id.tv_movie).getTextView());
			break;

		case R.id.btn_music:
			new MyPopEditText(this).init("音乐", aq.id(R.id.tv_music).getTextView());
			break;

		case R.id.btn_school:
			new MyPopEditText(this).init("学校", aq.id(R.id.tv_school).getTextView());
			break;

		case R.id.btn_co:
			new MyPopEditText(this).init("公司", aq.id(R.id.tv_co).getTextView());
			break;

		case R.id.btn_job:
			sJob.show();
			break;

		case R.id.btn_page_ok:
			// Saves everything currently displayed, including edits not yet confirmed by the
			// server.
			save();
			break;
		default:
			break;
		}

		if (i != null) {
			startActivityForResult(i, 33);
			Utils.setOverridePendingTransition(this);
		}
	}

	/**
	 * Receives the String[] result of the avatar upload. An empty array means nothing was
	 * uploaded; otherwise element 0 is the stored path. That path is sent to the server as "pic",
	 * and once the reply arrives the local user is updated, persisted and redrawn.
	 */
	Handler handler_upload_over = new Handler() {
		public void handleMessage(Message msg) {

			final String[] re = (String[]) msg.obj;

			if (re.length == 0) {
				Msg.show("头像没有更换！");
				// 未执行任何上传
			} else {
				final String img_path = re[0];
				mLoading.show("正在保存数据，请稍等..", true);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pic", img_path);
				MainService.getInstance().newTask(CodeUrl.USER_SAVE_INFO, params, new Handler() {
							public void handleMessage(Message msg) {

								// The local update runs inside the reply handler, so the avatar
								// changes on screen only after the server has answered.
								BaseConf.vo_userinfo.pic = img_path;
								ModelUser.saveMyInfo();
								new MyImage().setImgRoundByAQ(R.id.img_userface,Utils.getPhotoUrl(img_path));
								mLoading.dismiss();
								Msg.show("头像更换成功！");
							}
						});
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Directories are created on every result. The rest runs only when data is non-null, and super
	 * is called only on that path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		MyFile.createAllDir();

		if (data != null) {

			switch (requestCode) {

			// Request codes 1 and 2 are handled the same way: the returned VoSearchQunar is added
			// to whichever container mSetView points at.
			case 1:
				VoSearchQunar vo = (VoSearchQunar) data.getSerializableExtra("vo");
				modelWantAlreadyGo.setWantAlreadyGoByVo(vo, mSetView, true);
				break;
				
				
			case 2:
				vo = (VoSearchQunar) data.getSerializableExtra("vo");
				modelWantAlreadyGo.setWantAlreadyGoByVo(vo, mSetView, true);
				break;
			case 101: // 照片选择器

				// If nothing was selected the method returns early, skipping the super call.
				String[] url = data.getStringArrayExtra("selected");

				if (url == null || url.length == 0)
					return;

				// 进行缩略操作

				url[0] = new MyImage().setThumb(url[0], 1000, 1000, 100);
				// The selected photo is first shrunk with setThumb(1000, 1000, 100) and then sent
				// to the crop screen. The cropped result returns under request code 110.
				Utils.activityCutPic(act, url[0], 0, 0, false);

				// 剪切完成后通知回来

				break;

			case 110: // 剪切完成提交，上传操作
				String pic = data.getStringExtra("path");
				// The cropped image is shrunk again with setThumb(500, 500, 50) and uploaded under
				// "userface". The result is delivered to handler_upload_over.
				pic = new MyImage().setThumb(pic, 500, 500, 50);
				MyQiniu.getInstance(act, "userface").upload(pic, "",mLoading, handler_upload_over);
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

}
