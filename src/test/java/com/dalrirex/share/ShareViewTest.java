package com.dalrirex.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.ADisplayMap;
import com.dalrirex.activity.ADisplayPhoto;
import com.dalrirex.activity.ADisplayVideo;
import com.dalrirex.activity.AShare;
import com.dalrirex.activity.ASelectMap;
import com.dalrirex.activity.AUserShare;
import com.dalrirex.code.CodeUrl;
import com.dalrirex.view.xlistview.XListView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 某人的动态，看图片、视频、位置 */
public class ShareViewTest extends AppCase {

	/** 测试准备：向服务器替身上传一个文件（同 MyQiniu），返回 key */
	static String upload(String name, byte[] data) throws Exception {
		// The multipart body is built by hand with boundary "xx". A file name or data containing
		// "--xx" would end the part early.
		HttpURLConnection c = (HttpURLConnection) new URL(CodeUrl.UPLOAD).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		OutputStream o = c.getOutputStream();
		// The plain field part comes first, then the file part's header. The file bytes follow
		// straight after its blank line.
		o.write(("--xx\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\nshare-img\r\n--xx\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		o.write(data);
		// The closing "--xx--" ends the body. Without it the form is incomplete.
		o.write("\r\n--xx--\r\n".getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\\A" makes the whole response one token. The key is the "data" field of the JSON
			// reply.
			return JSON.parseObject(in.useDelimiter("\\A").next()).getString("data");
		}
	}

	@Test
	public void myOwnSharesFromTheProfilePageByPage() throws Exception {
		int me = ShareListTest.user("时间轴");
		String pic = upload("a.jpg", "jpg".getBytes());
		ShareListTest.post(me, "带\"图\"的", "公开，所有人可见", "&pic=" + pic);
		// These 21 text posts plus the picture post make 22. With 20 to a page, the picture post
		// is oldest and lands on the second page.
		for (int i = 1; i <= 21; i++) {
			ShareListTest.post(me, "第" + i + "条", "公开，所有人可见", "");
		}
		A a = startLoggedIn(me);
		View tab = a.group.getChildAt(4);
		// The tab may be wrapped in a layout, so the click goes to its first child.
		if (tab instanceof android.view.ViewGroup) tab = ((android.view.ViewGroup) tab).getChildAt(0);
		tab.performClick();
		idle(500);
		a.a5.getView().findViewById(R.id.view_share).performClick();
		AUserShare us = follow(a);
		ListView lv = (ListView) us.findViewById(R.id.listview_x);
		// The list has a header row and a footer row, hence minus 2. 20 rows is one full page.
		waitFor(() -> lv.getAdapter().getCount() - 2 == 20);
		// Position 1 is the first real row after the header. The list is newest first, so it holds
		// the 21st post.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("第21条", ((TextView) row.findViewById(R.id.tv)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.tv_m)).getText().toString().endsWith("月"));
		// The day is shown with two digits, e.g. "05".
		assertEquals(2, ((TextView) row.findViewById(R.id.tv_d)).getText().length());

		ShareListTest.more(lv);
		waitFor(() -> lv.getAdapter().getCount() - 2 == 22);
		// After the second page, rows run from 1 to 22, so 22 is the oldest post.
		row = lv.getAdapter().getView(22, null, lv);
		assertEquals("带\"图\"的", ((TextView) row.findViewById(R.id.tv)).getText().toString());
		assertEquals("共1张图片", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
		// 再打开：先显示缓存里的两页
		AUserShare again = Robolectric.buildActivity(AUserShare.class, us.getIntent()).setup().get();
		// This is checked at once, without waiting: the two cached pages show before any network
		// reply.
		assertEquals(22, ((ListView) again.findViewById(R.id.listview_x)).getAdapter().getCount() - 2);

		// 下拉刷新取回新发的
		ShareListTest.post(me, "刚发的", "公开，所有人可见", "");
		((XListView) lv).refreshHeader();
		// A refresh keeps only the first page, so the count drops back to 20.
		waitFor(() -> lv.getAdapter().getCount() - 2 == 20);
		row = lv.getAdapter().getView(1, null, lv);
		assertEquals("刚发的", ((TextView) row.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void photosTurnAndThePlaceShowsDistanceAndWebNavigation() throws Exception {
		int me = ShareListTest.user("看图");
		String p1 = upload("a.jpg", "a".getBytes()), p2 = upload("b.jpg", "b".getBytes());
		// Picture keys are joined with "|||".
		ShareListTest.post(me, "两张图", "公开，所有人可见", "&pic=" + p1 + "|||" + p2
				+ "&addr=" + URLEncoder.encode("灵隐寺", "UTF-8") + "&lng=120.10&lat=30.24");
		// My position is about 0.05° east and 0.01° north of the place, roughly 5 km, so the
		// distance ends in "km".
		BaseConf.vo_map.lng = 120.15;
		BaseConf.vo_map.lat = 30.25;
		AShare sh = ShareListTest.openShares(me);
		View row = sh.mAda.getView(0, null, new LinearLayout(sh));

		// Tapping the second picture opens the viewer on it, hence "2/2".
		row.findViewById(R.id.img2).performClick();
		ADisplayPhoto ph = follow(sh);
		assertEquals("2/2", ((TextView) ph.findViewById(R.id.tv_txt)).getText().toString());
		((ViewPager) ph.findViewById(R.id.view_vp)).setCurrentItem(0);
		assertEquals("1/2", ((TextView) ph.findViewById(R.id.tv_txt)).getText().toString());
		// 两张图都显示后转两次：每次转 90 度，横竖与原来相反
		ViewGroup vp = ph.findViewById(R.id.view_vp);
		// Rotating before both bitmaps are loaded would have nothing to turn, so wait for both.
		waitFor(() -> vp.getChildCount() == 2 && ((ImageView) vp.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) vp.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		ph.findViewById(R.id.btn_rote).performClick();
		ph.findViewById(R.id.btn_rote).performClick();
		boolean turned = false;
		for (int i = 0; i < 2; i++) {
			Bitmap b = ((BitmapDrawable) ((ImageView) vp.getChildAt(i)).getDrawable()).getBitmap();
			// Either page counts as turned when its bitmap's width and height match the pager's
			// height and width.
			turned |= b.getWidth() == vp.getHeight() && b.getHeight() == vp.getWidth();
		}
		assertTrue(turned);

		row.findViewById(R.id.btn_location).performClick();
		ADisplayMap map = follow(sh);
		MapView mv = (MapView) map.findViewById(R.id.mapview);
		String tip = ((TextView) mv.getMap().getInfoWindow().getView()).getText().toString();
		assertTrue(tip, tip.startsWith("灵隐寺\n距离我") && tip.endsWith("km"));
		map.findViewById(R.id.btn_nav).performClick();
		idle(100);
		// btn_pos on the navigation dialog picks the web route.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		idle(100);
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The destination is written latitude first. 120.10 prints as 120.1 once it is a double.
		assertTrue(web.getDataString().contains("destination=latlng:30.24,120.1"));
	}

	@Test
	public void videoDownloadsFromStorageAndPlays() throws Exception {
		String key = upload("v.mp4", "video-bytes".getBytes());
		// 手机打不开这个文件（不是视频）；播放器在错误的状态下调用会抛出异常，同真机
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(com.dalrirex.code.CodePath.CACHE_VIDEO + key)), new IOException("not a video"));
		// EMULATE makes calls in a wrong player state fail instead of being ignored.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ADisplayVideo v = Robolectric.buildActivity(ADisplayVideo.class,
				new Intent().putExtra("url", key)).setup().get();
		View tip = v.findViewById(R.id.tv_tip);
		// Waits for either outcome: download done (tip hidden) or an error ending in "!". The
		// assert below prints that text if it failed.
		waitFor(() -> tip.getVisibility() == View.GONE || ((TextView) tip).getText().toString().endsWith("!"));
		assertEquals(((TextView) tip).getText().toString(), View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.view_surfaceview).getVisibility());
		// The download is stored at CACHE_VIDEO plus the key, the same path the exception is
		// registered for.
		assertTrue(new File(com.dalrirex.code.CodePath.CACHE_VIDEO + key).isFile());
		// 下载的不是能播放的视频：说出来
		v.surfaceChanged(((SurfaceView) v.findViewById(R.id.view_surfaceview)).getHolder(), 0, 320, 240);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("视频无法播放!", ((TextView) tip).getText().toString());
	}

	@Test
	public void pickAPlaceOnTheMapWithItsAddress() throws Exception {
		BaseConf.vo_map.lng = 116.40;
		BaseConf.vo_map.lat = 39.90;
		ASelectMap m = Robolectric.buildActivity(ASelectMap.class).setup().get();
		// Gives the address lookup for the start position time to finish.
		idle(600);
		String tip = ((TextView) m.findViewById(R.id.tv_tip)).getText().toString();
		assertTrue(tip, tip.contains("距离我") && tip.endsWith("km"));
		m.findViewById(R.id.btn_ok).performClick();
		// 114 is the same result code the chat's + panel hands back for a place.
		assertEquals(114, shadowOf(m).getResultCode());
		Intent r = shadowOf(m).getResultIntent();
		// The returned address is the tip's first line, before the distance.
		assertEquals(tip.substring(0, tip.indexOf('\n')), r.getStringExtra("addr"));
		assertEquals(116.40, r.getDoubleExtra("lng", 0), 0.01);

		// 移动地图：新位置的地址查到之前不交回旧地址
		idle(100);
		((MapView) m.findViewById(R.id.mapview)).getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.45)));
		// Runs only the map move, not the address lookup, so OK is pressed while the new address
		// is still pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
		m.findViewById(R.id.btn_ok).performClick();
		assertEquals("正在查找地址，请稍等..", toast());
		idle(100);
		// Once the lookup has finished, OK returns the new position.
		m.findViewById(R.id.btn_ok).performClick();
		r = shadowOf(m).getResultIntent();
		assertEquals(116.45, r.getDoubleExtra("lng", 0), 0.01);
		// The address found for the new point names its longitude, which starts with 116.4.
		assertTrue(r.getStringExtra("addr"), r.getStringExtra("addr").contains("经度116.4"));
	}
}
