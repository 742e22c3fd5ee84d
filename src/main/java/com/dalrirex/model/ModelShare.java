/*
 * Publishes a share post made of pictures and videos, and fetches share lists. add() starts a
 * worker thread with its own Looper that shrinks each picture and uploads the pictures through
 * MyQiniu, then uploads each video with its cover. It joins the upload results into the "pic" and
 * "video" fields of pm, and doPost() then sends pm to ADD_SHARE. The steps chain through Handler
 * callbacks on the worker's Looper and share the instance fields c, n, pm, qiniu and videos. One
 * notification id, codeNotify, carries every progress and success message, and the last callback
 * quits the worker's Looper.
 */
package com.dalrirex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrirex.AppManager;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.activity.AShare;
import com.dalrirex.code.CodePath;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.service.MainService;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;
import com.dalrirex.tools.MyNotify;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Utils;
import com.dalrirex.vo.Vo;
import com.dalrirex.vo.VoDirFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class ModelShare {
	private Context c;
	private MyNotify n;
	/**
	 * A random id, so that each instance updates and hides its own notification rather than
	 * another instance's.
	 */
	private int codeNotify = new Random().nextInt();
	private HashMap<String, Object> pm = new HashMap<String, Object>();
	private MyQiniu qiniu;
	/**
	 * Holds pairs in order: the video file path, then its cover image path.
	 */
	private List<String> videos = new ArrayList<String>();

	public ModelShare() {
	}

	private String name = "share";

	/**
	 * Reads the share list cached under the key "share" plus userid, for example "share12".
	 */
	public List<HashMap<String, Object>> getCacheList(int userid) {
		String str = MyFile.readCache(this.name + userid);
		return Vo.str2listHashmap(str);
	}

	public void getNewList(int userid, String type, final List<HashMap<String, Object>> list, final Handler handler) {
		MainService.getInstance().newTask(CodeUrl.LIST_SHARE, Utils.getHashMap("userid,type", userid, type), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Server rows are appended to the caller's list, and that same list is sent back,
				// so the caller gets its old rows followed by the new ones.
				List<HashMap<String, Object>> al = (List<HashMap<String, Object>>) msg.obj;
				for (HashMap<String, Object> hm : al) {
					list.add(hm);
				}
				Message m = new Message();
				m.obj = list;
				handler.sendMessage(m);
				super.handleMessage(msg);
			}

		});
	}

	public void add(Context c, final ArrayList<VoDirFile> listPic, HashMap<String, Object> pm) {
		this.pm = pm;
		this.c = c;
		this.n = new MyNotify(this.c.getApplicationContext());
		this.n.setClickHide();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare() binds the Handlers made below to this thread, so their
				// callbacks, and the doPost that follows, run here until Looper.loop() ends.
				Looper.prepare();
				ArrayList<String> al = new ArrayList<String>();
				for (int i = 0; i < listPic.size(); i++) {
					if (listPic.get(i).url != "添加") {
						String url = listPic.get(i).url;
						al.add(url);
					}
				}
				String[] pics = new String[al.size()];
				MyImage mi = new MyImage();
				String savePath = CodePath.CACHE_PHOTO;
				for (int i = 0; i < al.size(); i++) {
					// A video entry's url names its cover image. For "x/video1.jpg" this adds
					// "x/video1" (the file) and then "x/video1.jpg" (the cover).
					if (al.get(i).indexOf("video") >= 0) {
						videos.add(al.get(i).replace(".jpg", ""));
						videos.add(al.get(i));
					} else {
						n.setContent("正在发布动态..[压缩图片]", "虾游", "正在压缩图片..[" + i + "/" + al.size() + "]");
						n.show(codeNotify);
						String fileName = UUID.randomUUID().toString() + ".jpg";
						String savePathFileName = savePath + "/" + fileName;
						// Each picture is shrunk through setThumb before upload, and the path it
						// returns is what gets uploaded.
						String path = mi.setThumb(al.get(i), 1000, 1000, 50);
						pics[i] = path;
					}
				}
				qiniu = new MyQiniu(c.getApplicationContext(), "share-img");
				// The progress handler reads qiniu.index and qiniu.max from whichever uploader
				// qiniu holds at that moment.
				qiniu.handlerUploadUping = mHandlerUpingPic;
				qiniu.uploads(pics, "", null, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The keys are joined with "|||" and the leading separator is cut, so
						// ["a","b"] becomes "a|||b".
						String re = "";
						String[] res = (String[]) msg.obj;
						for (int i = 0; i < res.length; i++) {
							re += "|||" + res[i];
						}
						if (!re.equals("")) {
							re = re.substring(3);
						}
						pm.put("pic", re);
						String[] arrVideo = new String[videos.size()];
						for(int i=0;i<videos.size();i++){
							arrVideo[i]=videos.get(i);
						}
						// Videos upload only after the picture upload reports back, so pm already
						// has "pic" when doPost runs.
						qiniu = new MyQiniu(c.getApplicationContext(), "share-video");
						qiniu.handlerUploadUping = mHandlerUpingVideo;
						qiniu.uploads(arrVideo, "", null, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								String source = "";
								String[] res = (String[]) msg.obj;
								for (int i = 0; i < res.length; i++) {
									// results come in pairs: video file, then its cover image
									if (i % 2 == 0) {
										// Each video adds "cover,file", then the two values stored
										// in obj on the entry whose url is the cover path. For res
										// ["v1","c1"] this gives "c1,v1,obj[0],obj[1]".
										source += "|||" + res[i + 1] + "," + res[i];
										// 秒数、大小在该视频封面的那一项里
										for (VoDirFile vo : listPic) {
											if (vo.obj != null && vo.url.equals(videos.get(i + 1))) {
												String[] obj = (String[]) vo.obj;
												source += "," + obj[0] + "," + obj[1];
											}
										}
									}
								}
								if (!source.equals("")) {
									source = source.substring(3);
								}
								pm.put("video", source);
								// Called from the video callback, so the Handler in doPost is also
								// bound to the worker's Looper, which it later quits.
								doPost();
								super.handleMessage(msg);
							}
						});
					}
				});
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Sends the finished pm. The reply's "id" sets up a notification that opens ADisplayShare for
	 * the new post.
	 */
	private void doPost() {
		MainService.getInstance().newTask(CodeUrl.ADD_SHARE, pm, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				n.hide(codeNotify);
				// If "id" is missing or not a number, n stays the old notifier and still shows the
				// success text.
				try {
					n = new MyNotify(c.getApplicationContext(), new Intent(c.getApplicationContext(), ADisplayShare.class).putExtra("shareid", Integer.valueOf(hm.get("id").toString())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				n.setClickHide();
				n.setContent("动态发布成功", "虾游", "动态发布成功！");
				n.show(codeNotify);
				// When the AShare screen is open, the new row goes at the top of its adapter data
				// and the screen is redrawn.
				Activity act = AppManager.getAppManager().getActivityByName("AShare");
				if (act != null) {
					AShare aShare = ((AShare) act);
					aShare.mAda.mData.add(0, hm);
					aShare.reshow();
				}
				Msg.show("动态发布成功！");
				Looper.myLooper().quit(); // 发布完了，结束 add 开的线程
			}
		});
	}

	/**
	 * Created when the object is built, so it runs on the Looper of the thread that built
	 * ModelShare. arr holds sent and total amounts and a percentage.
	 */
	private Handler mHandlerUpingPic = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String[] arr = (String[]) msg.obj;
			n.setContent("正在发布动态..", "虾游", "动态发布：图片上传中..[" + qiniu.index + "/" + qiniu.max + "]\n" + arr[2] + "% (" + arr[0] + "/" + arr[1] + ")");
			n.show(codeNotify);
			super.handleMessage(msg);
		};
	};
	private Handler mHandlerUpingVideo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String[] arr = (String[]) msg.obj;
			// qiniu.max is halved because each video counts as two uploads, the file and its
			// cover.
			n.setContent("正在发布动态..", "虾游", "动态发布：视频上传中..[" + qiniu.index + "/" + qiniu.max/2 + "]\n" + arr[2] + "% (" + arr[0] + "/" + arr[1] + ")");
			n.show(codeNotify);
			super.handleMessage(msg);
		};
	};

}
