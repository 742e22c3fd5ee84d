package com.dalrirex.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.AAddShare;
import com.dalrirex.activity.AShare;
import com.dalrirex.activity.ASelectPhoto;
import com.dalrirex.activity.AVideoRecord;
import com.dalrirex.activity.ADisplayVideo;
import com.dalrirex.activity.ADisplayShare;
import com.dalrirex.code.CodePath;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** 发布动态：心情、文字、相册图片、位置、可见范围、消费；上传后发布，通知进度和结果 */
public class SharePostTest extends AppCase {

	/** 手机相册（MediaStore）的替身：一个目录里两张图片 */
	public static class PhoneMedia extends ContentProvider {
		/**
		 * Set by phoneAlbum before the provider is registered.
		 */
		static String dir;

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// addRow throws unless cols names exactly six columns, matching the order of the
			// values below.
			MatrixCursor c = new MatrixCursor(cols);
			// b.jpg has the higher id and is returned first.
			c.addRow(new Object[] { 2, "b.jpg", dir + "/b.jpg", "7", "Camera", 200 });
			c.addRow(new Object[] { 1, "a.jpg", dir + "/a.jpg", "7", "Camera", 100 });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 手机相册里放两张图片 */
	static void phoneAlbum() throws Exception {
		// The files hold short text rather than real JPEG data, and are only there to exist on
		// disk.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		for (String n : new String[] { "a.jpg", "b.jpg" }) {
			try (FileOutputStream o = new FileOutputStream(new File(dir, n))) {
				o.write(("photo " + n).getBytes());
			}
		}
		PhoneMedia.dir = dir.getPath();
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
	}

	/** 添加 → 添加图片 → 相册里选两张 */
	static void pickPhotos(AAddShare add) throws Exception {
		GridView grid = (GridView) add.findViewById(R.id.ed_share_add_photolist);
		// Cell 0 is the add-picture cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_photoselect).performClick();
		idle(100);
		ShareListTest.pick(0);
		idle(100);
		// The request is peeked first because follow consumes the started activity.
		ShadowActivity.IntentForResult req = shadowOf(add).peekNextStartedActivityForResult();
		ASelectPhoto sp = follow(add);
		// 完成按钮没配图标：不显示空图标
		assertEquals(View.GONE, ((com.dalrirex.view.MyIconBtn) sp.findViewById(R.id.btn_photoselect_ok)).mImg.getVisibility());
		GridView photos = (GridView) sp.findViewById(R.id.view_photoselect);
		// 3 is the camera cell at index 0 plus the two photos.
		waitFor(() -> photos.getAdapter().getCount() == 3);
		photos.getAdapter().getView(1, null, photos).performClick();
		photos.getAdapter().getView(2, null, photos).performClick();
		sp.findViewById(R.id.btn_photoselect_ok).performClick();
		assertTrue(sp.isFinishing());
		// The picker's result is delivered to the add page by hand.
		shadowOf(add).receiveResult(req.intent, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
	}

	@Test
	public void postShareWithPhotosPlaceAndConsume() throws Exception {
		phoneAlbum();
		int me = ShareListTest.user("发布者");
		ShareListTest.post(me, "旧的一条", "公开，所有人可见", "");
		AShare sh = ShareListTest.openShares(me);
		// The map location must be set before the add page opens, because that page shows it.
		BaseConf.vo_map.addr = "杭州西湖";
		BaseConf.vo_map.lng = 120.15;
		BaseConf.vo_map.lat = 30.25;
		sh.findViewById(R.id.btn_page_camera).performClick();
		AAddShare add = follow(sh);
		assertEquals("杭州西湖", ((TextView) add.findViewById(R.id.tv_location)).getText().toString());

		// 没写文字不发
		add.findViewById(R.id.btn_page_ok).performClick();
		idle(100);
		assertEquals("您还是说点什么吧！^-^", toast());

		((TextView) add.findViewById(R.id.ed_emote)).setText("好天气[微笑]");
		((LinearLayout) add.findViewById(R.id.view_face)).getChildAt(4).performClick();
		add.findViewById(R.id.btn_view).performClick();
		idle(100);
		// Item 2 of the range list is "好友可见".
		ShareListTest.pick(2);
		assertEquals("好友可见", ((TextView) add.findViewById(R.id.tv_view)).getText().toString());
		add.findViewById(R.id.chk_consume).performClick();
		((TextView) add.findViewById(R.id.ed_consumeUser)).setText("3");
		((TextView) add.findViewById(R.id.ed_consumeMoney)).setText("120");

		GridView grid = (GridView) add.findViewById(R.id.ed_share_add_photolist);
		pickPhotos(add);
		// Two photos plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		add.findViewById(R.id.btn_page_ok).performClick();
		// The add page closes at once, and uploading and posting continue after it closes.
		assertTrue(add.isFinishing());
		waitFor(() -> sh.mAda.mData.get(0).get("content").toString().equals("好天气[微笑]"));

		int id = Integer.parseInt(sh.mAda.mData.get(0).get("id").toString());
		JSONObject s = JSON.parseObject(api("share/list", "uid=" + me + "&shareid=" + id + "&p=1")).getJSONArray("data").getJSONObject(0);
		assertEquals(2, s.getJSONArray("source").size());
		assertEquals(4, s.getIntValue("face"));
		assertEquals("杭州西湖", s.getString("addr"));
		assertEquals("1", s.getString("showaddr"));
		assertEquals("120", s.getString("consumemoney"));
		// 上传的图片可以取回
		String key = s.getJSONArray("source").getJSONObject(0).getString("url");
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(com.dalrirex.code.CodeUrl.MEDIA + key).openConnection()).getResponseCode());
		// 好友可见：陌生人看不到
		int stranger = ShareListTest.user("陌生人");
		// The post is friends-only, so a stranger gets an empty list.
		assertEquals("[]", JSON.parseObject(api("share/list", "uid=" + stranger + "&shareid=" + id + "&p=1")).getString("data"));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// When more than one notification matches, the last one wins.
			if ("动态发布成功！".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				open = shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// 点通知打开这条动态
		ADisplayShare d = Robolectric.buildActivity(ADisplayShare.class, open).setup().get();
		waitFor(() -> d.mAda.getCount() == 1);
		assertEquals(id, Integer.parseInt(d.mAda.mData.get(0).get("id").toString()));
	}

	@Test
	public void theCameraCellTakesNoPhotoPastTheMaximum() throws Exception {
		phoneAlbum();
		ASelectPhoto sp = Robolectric.buildActivity(ASelectPhoto.class, new Intent().putExtra("max", 2)).setup().get();
		GridView photos = (GridView) sp.findViewById(R.id.view_photoselect);
		waitFor(() -> photos.getAdapter().getCount() == 3);
		photos.getAdapter().getView(1, null, photos).performClick();
		photos.getAdapter().getView(2, null, photos).performClick();
		// With the maximum of 2 already chosen, the camera cell refuses and starts nothing.
		photos.getAdapter().getView(0, null, photos).performClick();
		assertEquals("最多只能选择 2 张图片", toast());
		assertNull(shadowOf(sp).getNextStartedActivity());
	}

	@Test
	public void postShareWithRecordedVideo() throws Exception {
		int me = ShareListTest.user("拍视频");
		ShareListTest.post(me, "旧的一条", "公开，所有人可见", "");
		AShare sh = ShareListTest.openShares(me);
		sh.findViewById(R.id.btn_page_camera).performClick();
		AAddShare add = follow(sh);
		((TextView) add.findViewById(R.id.ed_emote)).setText("看视频");
		phoneAlbum();
		pickPhotos(add);

		// 添加 → 拍摄视频：按下开始，抬起停止
		GridView grid = (GridView) add.findViewById(R.id.ed_share_add_photolist);
		// After two photos, cell 2 is the add cell. Item 1 of its list records video.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.img_photoselect).performClick();
		idle(100);
		ShareListTest.pick(1);
		idle(100);
		ShadowActivity.IntentForResult req = shadowOf(add).peekNextStartedActivityForResult();
		AVideoRecord vr = follow(add);
		View start = vr.findViewById(R.id.btn_start);
		// Recording starts on ACTION_DOWN and stops on ACTION_UP.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(600);
		// 录像机替身不写文件：测试替手机写出视频，并给出它的一帧
		java.lang.reflect.Field f = AVideoRecord.class.getDeclaredField("filename");
		f.setAccessible(true);
		String file = CodePath.CACHE_VIDEO + f.get(vr);
		try (FileOutputStream o = new FileOutputStream(file)) {
			// 2048 bytes, shown below as "2.0KB" (2048 / 1024).
			o.write(new byte[2048]);
		}
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// 2000 ms gives "已拍摄2秒" and the "2 \"" in the share row.
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is at 1,000,000 µs, that is 1 s into the video.
		ShadowMediaMetadataRetriever.addFrame(file, 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		TextView left = (TextView) vr.findViewById(R.id.tv_timeleft);
		waitFor(() -> left.getText().toString().equals("已拍摄2秒"));
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(800);
		assertEquals(View.VISIBLE, vr.findViewById(R.id.view_actions).getVisibility());
		vr.findViewById(R.id.btn_ok).performClick();
		assertTrue(vr.isFinishing());
		shadowOf(add).receiveResult(req.intent, shadowOf(vr).getResultCode(), shadowOf(vr).getResultIntent());
		// The video adds one cell, raising the count from 3 to 4.
		assertEquals(4, grid.getAdapter().getCount());

		add.findViewById(R.id.btn_page_ok).performClick();
		waitFor(() -> sh.mAda.mData.get(0).get("content").toString().equals("看视频"));
		assertEquals(2, ((java.util.List<?>) sh.mAda.mData.get(0).get("source")).size());
		View row = sh.mAda.getView(0, null, new LinearLayout(sh));
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_vv).getVisibility());
		assertEquals("2 \" 2.0KB", ((TextView) row.findViewById(R.id.vv_tip)).getText().toString());
		row.findViewById(R.id.vv_img).performClick();
		Intent play = shadowOf(sh).getNextStartedActivity();
		assertEquals(ADisplayVideo.class.getName(), play.getComponent().getClassName());
		// Tapping the video thumbnail plays it from an .mp4 url.
		assertTrue(play.getStringExtra("url").endsWith(".mp4"));
	}
}
