package com.dalrirex.talk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalrirex.R;
import com.dalrirex.activity.ADisplayMap;
import com.dalrirex.activity.ADisplayPhoto;
import com.dalrirex.activity.ADisplayVideo;
import com.dalrirex.activity.ATalk;
import com.dalrirex.model.ModelTalk;
import com.dalrirex.code.CodePath;
import com.dalrirex.tools.MyQiniu;
import com.dalrirex.tools.Url;
import com.dalrirex.vo.VoDownloadSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** 聊天里的图片、语音、视频、位置：+ 面板和按住说话，上传后发出；点开语音下载并播放，图片、视频、位置打开各自的页面 */
@Config(shadows = TalkMediaTest.Mic.class)
public class TalkMediaTest extends ChatCase {

	/** 手机的麦克风：录音开始后输出文件里就有了声音 */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Recording starts first, then the output file is filled. "#!AMR\nvoice" is 11 bytes,
			// the "11B" the voice messages below carry.
			super.start();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\nvoice".getBytes("UTF-8"));
			} catch (Exception e) {
				// start() declares no checked exception, so failures are rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Every clip lasts 3000 ms with no preparation delay, so a playing voice ends after
	 * idle(3000).
	 */
	@Before
	public void mediaOnThePhone() {
		// 手机上的音视频都能播放，长 3 秒
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	static View row(ATalk talk, int k) {
		ListView lv = (ListView) talk.findViewById(R.id.listview_x);
		// k counts messages; the header rows are added to get the adapter position.
		return lv.getAdapter().getView(k + lv.getHeaderViewsCount(), null, lv);
	}

	static Intent tap(ATalk talk, int k) {
		row(talk, k).findViewById(R.id.view_content).performClick();
		// Returns null when the tap opens no page, as with a voice that plays in place.
		return shadowOf(talk).getNextStartedActivity();
	}

	/** 语音行左边的图标（播放中为红色停止图标） */
	static int icon(ATalk talk, int k) {
		Drawable d = ((TextView) row(talk, k).findViewById(R.id.tv_content)).getCompoundDrawables()[0];
		// The resource id the icon was created from, for comparing with R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	/** 按住说话按钮按 ms 毫秒 */
	static void hold(ATalk talk, long ms) {
		View btn = talk.findViewById(R.id.chat_audioditor_iv_audiobtn);
		long t = SystemClock.uptimeMillis();
		// Down and up share downTime t, and the clock moves ms in between, so the recording lasts
		// ms.
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(ms);
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
		// Gives the recorder time to stop and the send to start.
		idle(600);
	}

	/** 点 + 面板的一项，把选择页的结果交回聊天页（选择页在前时聊天页暂停，回来时重新获得焦点） */
	static void plus(ATalk talk, int item, int resultCode, Intent result) {
		talk.findViewById(R.id.chat_textditor_ib_plus).performClick();
		talk.findViewById(item).performClick();
		Intent picker = shadowOf(talk).getNextStartedActivity();
		// The result arrives between pause and resume, in the order a phone delivers it.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(talk);
		shadowOf(talk).receiveResult(picker, resultCode, result);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(talk);
	}

	static List<String> serverTalk(int from, int to) throws Exception {
		// Contents of the server's chat list for this pair, starting from lastid 0.
		JSONArray a = JSON.parseObject(api("talk/list", "uid=" + to + "&codeid=" + from + "&lastid=0&type=down")).getJSONArray("data");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i).getString("content"));
		return out;
	}

	static String file(String path, byte[] data) throws Exception {
		// Creates missing folders and overwrites any existing file.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), data);
		return path;
	}

	@Test
	public void plusBoardAndHoldToTalkSendPhotoVideoPlaceVoiceAndTapsOpenThem() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		TalkTest.say(b, a, "在吗");
		startLoggedIn(a);
		ATalk talk = TalkTest.openTalkFromProfile(b, bn);
		waitFor(() -> TalkTest.shown(talk).size() == 1);

		// 相册选中的一张照片
		String jpg = CodePath.CACHE + "album/p1.jpg";
		new File(jpg).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// This is a real 40×30 JPEG whose compressed size varies, so the check below accepts B
			// or KB with one decimal.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		plus(talk, R.id.message_plus_layout_picture, 101, new Intent().putExtra("selected", new String[] { jpg }));
		// 录好的视频和它的封面
		String mp4 = file(CodePath.CACHE_VIDEO + "v1.mp4", "mp4-video".getBytes());
		// The cover sits next to the video at path + ".jpg". "mp4-video" is 9 bytes, the "9B"
		// checked below.
		file(mp4 + ".jpg", "cover".getBytes());
		// The time "5" becomes the message's length field.
		plus(talk, R.id.message_plus_layout_video, 115, new Intent().putExtra("path", mp4).putExtra("time", "5"));
		plus(talk, R.id.message_plus_layout_location, 114,
				new Intent().putExtra("lng", 116.39).putExtra("lat", 39.91).putExtra("addr", "天安门"));
		// 按住说话 3 秒
		talk.findViewById(R.id.chat_textditor_iv_audio).performClick();
		hold(talk, 3000);

		// 阿乙's greeting plus the photo, video, place and voice make 5.
		waitFor(() -> serverTalk(a, b).size() == 5);
		// 回到聊天页时还在发送的消息不让最新一页重来：每条消息在列表和缓存里各一次
		waitFor(() -> ModelTalk.getInstance().getCacheList(b, false).stream().filter(v -> v.id > 0).count() >= 5);
		idle(500);
		// Each message appears once in the list and once in the cache; the resume does not
		// duplicate them.
		assertEquals(5, TalkTest.shown(talk).size());
		assertEquals(5, ModelTalk.getInstance().getCacheList(b, false).size());
		String all = serverTalk(a, b).toString();
		assertTrue(all, all.matches(".*photoct\\|talk-img_\\w+\\.jpg\\|\\d+(\\.\\d)?K?B[,\\]].*"));
		assertTrue(all, all.matches(".*videoct\\|talk-video_\\w+\\.mp4\\|talk-video_\\w+\\.jpg\\|5\\|9B[,\\]].*"));
		assertTrue(all, all.contains("locationct|116.39|39.91|天安门"));
		assertTrue(all, all.matches(".*soundct\\|talk-sound_\\w+\\.amr\\|3\\|11B[,\\]].*"));
		// Row 0 is the greeting, so rows 1 to 4 are the photo, video, place and voice in send
		// order.
		assertEquals(" 天安门", ((TextView) row(talk, 3).findViewById(R.id.tv_content)).getText().toString());
		assertEquals(" 3\" 秒语音 11B", ((TextView) row(talk, 4).findViewById(R.id.tv_content)).getText().toString());

		Intent photo = tap(talk, 1);
		assertEquals(ADisplayPhoto.class.getName(), photo.getComponent().getClassName());
		// The photo opens from a local file.
		assertTrue(new File(photo.getStringArrayExtra("pic")[0]).isFile());
		Intent video = tap(talk, 2);
		assertEquals(ADisplayVideo.class.getName(), video.getComponent().getClassName());
		// My own video opens from its local path.
		assertEquals(mp4, video.getStringExtra("url"));
		Intent map = tap(talk, 3);
		assertEquals(ADisplayMap.class.getName(), map.getComponent().getClassName());
		assertEquals("天安门", ((ArrayList<HashMap<String, Object>>) map.getSerializableExtra("map")).get(0).get("addr"));
		// A voice plays in place and starts no page.
		assertNull(tap(talk, 4));
		idle(100);
		assertEquals(R.drawable.icon_red_stop, icon(talk, 4));
		idle(3000);
		// When the 3 s clip ends, the icon returns to play.
		assertEquals(R.drawable.icon_gray_play, icon(talk, 4));
	}

	@Test
	public void friendsVoiceIsDownloadedAndPlayedABrokenOneSaysSoAndHoldingTooShortOrLongIsChecked() throws Exception {
		String an = nick("阿甲"), bn = nick("阿乙");
		int a = newUser(newMobile(), an, 0);
		int b = newUser(newMobile(), bn, 1);
		// 阿乙的语音在存储替身上
		byte[] voice = "#!AMR\nfriend-voice".getBytes("UTF-8");
		String[] key = new String[1];
		// The handler gets the storage key as the first element of the String[] in msg.obj.
		MyQiniu.getInstance(RuntimeEnvironment.getApplication(), "talk-sound").upload(file(CodePath.CACHE + "b/v.amr", voice), "", null,
				new Handler() {
					public void handleMessage(Message msg) {
						key[0] = ((String[]) msg.obj)[0];
					}
				});
		waitFor(() -> key[0] != null);
		TalkTest.say(b, a, "soundct|" + key[0] + "|2|17B");
		// Nothing is stored under this key, so its download fails.
		TalkTest.say(b, a, "soundct|talk-sound_gone.amr|1|1B");
		startLoggedIn(a);
		ATalk talk = TalkTest.openTalkFromProfile(b, bn);
		waitFor(() -> TalkTest.shown(talk).size() == 2);
		assertEquals("L: 2\" 秒语音 17B", TalkTest.shown(talk).get(0));

		// 另一个聊天页关掉后，这一页照样播放（释放了的播放器再用会抛出异常，同真机）
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// A second page for the same chat is created and destroyed. Releasing its player must not
		// stop this page.
		Robolectric.buildActivity(ATalk.class, talk.getIntent()).setup().destroy();
		assertNull(tap(talk, 0));
		File local = new File(CodePath.CACHE_AUDIO + key[0]);
		// The downloaded file must match the uploaded bytes exactly.
		waitFor(() -> local.isFile() && java.util.Arrays.equals(voice, Files.readAllBytes(local.toPath())));
		waitFor(() -> icon(talk, 0) == R.drawable.icon_red_stop);
		tap(talk, 1);
		// The failure is shown in the row's time field.
		waitFor(() -> "资源连接失败!".equals(((TextView) row(talk, 1).findViewById(R.id.tv_time)).getText().toString()));

		// 不到 1 秒的语音不发，提示 3 秒后消失
		talk.findViewById(R.id.chat_textditor_iv_audio).performClick();
		hold(talk, 100);
		TextView tip = (TextView) talk.findViewById(R.id.tv_tip_bottom);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("有效语音应该在1秒以上！", tip.getText().toString());
		idle(3000);
		assertEquals(View.GONE, tip.getVisibility());
		// 30 秒以上要确认才发
		hold(talk, 31000);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("本次语音 31\"，确定发送吗？", ((TextView) d.findViewById(R.id.txt_msg)).getText().toString());
		d.findViewById(R.id.btn_pos).performClick();
		// Two messages from 阿乙 plus this one, which is 31 s long and 11 bytes.
		waitFor(() -> serverTalk(a, b).size() == 3 && serverTalk(a, b).get(2).matches("soundct\\|talk-sound_\\w+\\.amr\\|31\\|11B"));
		// 到 60 秒自动停止，松开时不再交一次（这里窗口不可见，计时器不走：按秒替它报时）
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		View btn = talk.findViewById(R.id.chat_audioditor_iv_audiobtn);
		android.widget.Chronometer ch = (android.widget.Chronometer) talk.findViewById(R.id.timedown);
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(1000);
		// 61 ticks, one per second, pass the 60 s limit.
		for (int i = 0; i < 61; i++) {
			ch.getOnChronometerTickListener().onChronometerTick(ch);
			idle(1000);
		}
		btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle(600);
		// Only the stop at 60 s shows a dialog; the release adds none.
		assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aDownloadCutOffMidwaySaysSoAndLeavesNoFile() throws Exception {
		File local = new File(CodePath.CACHE_AUDIO + "cut.amr");
		local.getParentFile().mkdirs();
		// Both modes cut the transfer short: true resets the connection, false closes it normally.
		for (boolean reset : new boolean[] { true, false }) {
			VoDownloadSource vo = new VoDownloadSource();
			// Port 0 takes any free port.
			ServerSocket ss = new ServerSocket(0);
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					// Reads the request before answering.
					s.getInputStream().read(new byte[4096]);
					// Promises 100000 bytes but sends 10, so the body never completes.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n0123456789".getBytes("UTF-8"));
					// Waits up to 500 × 20 ms = 10 s for the download to report progress, so the
					// cut lands mid-transfer. valueOf copes with a null msg.
					for (int i = 0; i < 500 && !String.valueOf(vo.msg).startsWith("下载中"); i++) Thread.sleep(20);
					// Linger on with timeout 0 sends a reset on close; linger off closes normally.
					s.setSoLinger(reset, 0); // 连接被重置，或没发完就关了
				} catch (Exception e) {
				}
			}).start();
			new Url().downloadSource("http://127.0.0.1:" + ss.getLocalPort() + "/cut.amr", local.getPath(), false, vo, new Handler());
			waitFor(() -> "资源下载失败!".equals(vo.msg));
			// The partial file is removed after the failure.
			assertFalse(local.exists());
			// Each round uses its own server socket.
			ss.close();
		}
	}
}
