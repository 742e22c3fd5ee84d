package com.dalrirex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.dalrirex.AppCase;
import com.dalrirex.BaseConf;
import com.dalrirex.R;
import com.dalrirex.activity.A;
import com.dalrirex.activity.A1List;
import com.dalrirex.activity.ADisplayUser;
import com.dalrirex.activity.home.A1;
import com.dalrirex.vo.VoMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 附近：地图上的虾友、筛选面板、列表 */
public class NearbyTest extends AppCase {

	/**
	 * Static because each test runs on a new instance. Test k sits at latitude 20 + k, one degree
	 * (about 111 km) from the others, so users from other tests stay out of view.
	 */
	private static int areas = 0;
	private double lat;
	private int me, woman, man;

	/** 每个测试在自己的一片地方：我、附近一位美女、一位帅哥、一位隐身的人、一位 20km 外的人 */
	@Before
	public void place() throws Exception {
		BaseConf.vo_map = new VoMap();
		lat = 20 + ++areas;
		// The position used during the test comes from these properties. back() clears them.
		System.setProperty("dalrirex.lat", String.valueOf(lat));
		System.setProperty("dalrirex.lng", "110.0");
		me = newUser(newMobile(), "我" + lat, 1);
		woman = near(newUser(newMobile(), "美" + lat, 2), 0.01);
		man = near(newUser(newMobile(), "帅" + lat, 1), -0.02);
		// The hidden user sits well inside range yet must not appear, so only two user markers are
		// expected.
		api("user/set_hide", "uid=" + near(newUser(newMobile(), "隐" + lat, 2), 0.005) + "&isHider=1");
		near(newUser(newMobile(), "远" + lat, 2), 0.2);
	}

	/** 之后的测试回到默认位置 */
	@After
	public void back() {
		System.clearProperty("dalrirex.lat");
		System.clearProperty("dalrirex.lng");
	}

	private int near(int id, double dLat) throws Exception {
		api("user/save_info", "uid=" + id + "&pic=face.png");
		api("user/add_map", "uid=" + id + "&lat=" + (lat + dLat) + "&lng=110.0&addr=somewhere");
		return id;
	}

	private static BaiduMap map(A a) {
		return ((MapView) a.a1.getView().findViewById(R.id.mapview)).getMap();
	}

	/** 地图上虾友的 Marker（title 为虾友 id） */
	private static List<Marker> userMarkers(A a) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map(a).getOverlays()) {
			// User markers carry the user id as title. Own-position markers have an empty title. A
			// null title would throw here.
			if (o instanceof Marker && !((Marker) o).getTitle().isEmpty()) list.add((Marker) o);
		}
		return list;
	}

	private static String ids(List<Marker> list) {
		List<String> s = new ArrayList<String>();
		for (Marker m : list) s.add(m.getTitle());
		java.util.Collections.sort(s); // Marker 在各自的线程里加上，次序不定
		return s.toString();
	}


	@Test
	public void mapShowsNearbyUsersAndAMarkerOpensTheUser() throws Exception {
		A a = startLoggedIn(me);
		waitFor(() -> userMarkers(a).size() == 2);
		// 我的位置已报给服务器
		waitFor(() -> JSON.parseObject(api("user/display", "viewid=" + me)).getJSONObject("data").getDoubleValue("lastLat") == lat);
		assertEquals("[" + woman + ", " + man + "]", ids(userMarkers(a)));
		assertEquals(lat, map(a).getMapStatus().target.latitude, 1e-6);

		for (Marker m : userMarkers(a)) {
			if (m.getTitle().equals(String.valueOf(man))) map(a).clickMarker(m);
		}
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ADisplayUser.class.getName(), open.getComponent().getClassName());
		assertEquals(man, open.getIntExtra("userid", 0));

		// 重新加载、重新定位
		a.a1.getView().findViewById(R.id.btn_page_reload).performClick();
		waitFor(() -> userMarkers(a).size() == 2);
		// Move 0.05 degrees north; relocating must update both the server and the map centre.
		System.setProperty("dalrirex.lat", String.valueOf(lat + 0.05));
		a.a1.getView().findViewById(R.id.btn_location).performClick();
		waitFor(() -> JSON.parseObject(api("user/display", "viewid=" + me)).getJSONObject("data").getDoubleValue("lastLat") == lat + 0.05);
		waitFor(() -> Math.abs(map(a).getMapStatus().target.latitude - (lat + 0.05)) < 1e-6);
		// 定位后自己位置的 Marker（没有 title）：点它不打开谁
		Marker mine = null;
		for (Overlay o : map(a).getOverlays()) if (o instanceof Marker && ((Marker) o).getTitle().isEmpty()) mine = (Marker) o;
		// mine must have been found. Clicking it must not be handled and must start nothing.
		assertFalse(map(a).clickMarker(mine));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void filterPanelNarrowsTheUsersAndBackClosesIt() throws Exception {
		A a = startLoggedIn(me);
		waitFor(() -> userMarkers(a).size() == 2);
		View v = a.a1.getView();
		v.findViewById(R.id.btn_page_filter).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.view_search).getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, v.findViewById(R.id.view_search).getVisibility());
		assertFalse(a.isFinishing());

		// 只看美女
		v.findViewById(R.id.btn_page_filter).performClick();
		((RadioGroup) v.findViewById(R.id.rg_search_sex)).getChildAt(2).performClick();
		// The third sex option is expected to narrow the markers to the woman only.
		v.findViewById(R.id.btn_search_ok).performClick();
		waitFor(() -> ids(userMarkers(a)).equals("[" + woman + "]"));
		assertEquals(View.GONE, v.findViewById(R.id.view_search).getVisibility());

		// 全部性别，年龄选一个没人的岁数（弹出的选择表）
		((RadioGroup) v.findViewById(R.id.rg_search_sex)).getChildAt(0).performClick();
		v.findViewById(R.id.view_search_age).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = listIn(d.getWindow().getDecorView());
		// Position 1 in the age list is expected to read "14岁", an age nobody here has.
		lv.performItemClick(null, 1, 0);
		assertEquals("14岁", ((TextView) v.findViewById(R.id.tv_search_age)).getText().toString());
		v.findViewById(R.id.btn_search_ok).performClick();
		waitFor(() -> A1.mData.isEmpty());
		assertEquals(0, userMarkers(a).size());

		// 不限年龄，只看我关注的
		((TextView) v.findViewById(R.id.tv_search_age)).setText("不限");
		// The age is reset through its label. Then only man is followed, so the fav filter leaves
		// one user.
		api("user/add_fav", "uid=" + me + "&userid=" + man);
		v.findViewById(R.id.chk_search_fav).performClick();
		v.findViewById(R.id.btn_search_ok).performClick();
		waitFor(() -> A1.mData.size() == 1 && userMarkers(a).size() == 1);
		assertEquals(String.valueOf(man), userMarkers(a).get(0).getTitle());
	}

	@Test
	public void listShowsDistanceAndTimeAndARowOpensTheUser() throws Exception {
		A a = startLoggedIn(me);
		waitFor(() -> A1.mData.size() == 2);
		a.a1.getView().findViewById(R.id.btn_page_list).performClick();
		A1List list = follow(a);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("美" + lat, ((TextView) row.findViewById(R.id.tv_showname)).getText().toString());
		// 0.01 degrees of latitude is about 1.1 km and 0.02 about 2.2 km. Rows are ordered nearest
		// first.
		assertEquals("1.1km | 刚刚", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("2.2km | 刚刚", ((TextView) lv.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(man, open.getIntExtra("userid", 0));
		assertTrue(list.isFinishing());
	}
}
