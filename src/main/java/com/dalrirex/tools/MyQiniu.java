package com.dalrirex.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrirex.code.CodeUrl;
import com.dalrirex.dialog.MyLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文件上传（原为七牛云存储，现以 multipart/form-data POST 到 CodeUrl.UPLOAD，
 * 字段 kind = 类型，file = 文件；服务器返回 {"msg":"","exit":0,"data":"key"}）
 */
public class MyQiniu {
	/** 上传类型，如 share-img、userface、talk-sound */
	private String type;
	/** 上传进度：msg.obj = String[]{已上传字节, 总字节, 百分比} */
	public Handler handlerUploadUping;
	/** 正在上传第几个文件（从 1 开始） */
	public int index;
	/** 本次上传的文件数 */
	public int max;
	/** 调用者自用的标记 */
	public int data;

	public MyQiniu(Context c, String type) {
		this.type = type;
	}

	public static MyQiniu getInstance(Context c, String type) {
		return new MyQiniu(c, type);
	}

	/**
	 * 上传单个文件，完成后 msg.obj = String[]（上传成功时为 {key}，否则为空数组）发给 onDone
	 * @param file
	 * @param params 未使用
	 * @param loading 不为 null 时显示上传进度
	 * @param onDone
	 */
	public void upload(String file, String params, MyLoading loading, Handler onDone) {
		uploads(new String[] { file }, params, loading, onDone);
	}

	/**
	 * 依次上传多个文件（跳过 null 或 ""），完成后 msg.obj = String[]（按顺序为上传成功文件的 key）发给 onDone
	 * @param files
	 * @param params 未使用
	 * @param loading 不为 null 时显示上传进度
	 * @param onDone
	 */
	public void uploads(final String[] files, String params, final MyLoading loading, final Handler onDone) {
		index = 0;
		max = 0;
		for (String f : files) {
			if (f != null && !f.equals("")) {
				max++;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> keys = new ArrayList<String>();
				for (String f : files) {
					if (f == null || f.equals("")) {
						continue;
					}
					index++;
					String key = post(f, loading);
					if (key != null) {
						keys.add(key);
					}
				}
				Message msg = onDone.obtainMessage();
				msg.obj = keys.toArray(new String[keys.size()]);
				onDone.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 上传一个文件
	 * @return 服务器返回的 key，失败返回 null
	 */
	private String post(String path, MyLoading loading) {
		File file = new File(path);
		String boundary = "----dalrirex" + UUID.randomUUID().toString().replace("-", "");
		try {
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"kind\"\r\n\r\n"
					+ type + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			long total = file.length();

			HttpURLConnection conn = (HttpURLConnection) new URL(CodeUrl.UPLOAD).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(head.length + total + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[16384];
			long done = 0;
			int percent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				int p = (int) (done * 100 / Math.max(1, total));
				if (p != percent) {
					percent = p;
					progress(done, total, p, loading);
				}
			}
			in.close();
			out.write(tail);
			out.close();

			InputStream re = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((n = re.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			re.close();
			conn.disconnect();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			String key = json.optString("data", "");
			if (json.optInt("exit", 1) != 0 || key.equals("")) {
				return null;
			}
			return key;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 通知上传进度 */
	private void progress(long done, long total, final int percent, final MyLoading loading) {
		if (handlerUploadUping != null) {
			Message msg = handlerUploadUping.obtainMessage();
			msg.obj = new String[] { String.valueOf(done), String.valueOf(total), String.valueOf(percent) };
			handlerUploadUping.sendMessage(msg);
		}
		if (loading != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loading.show("上传中 " + percent + "%", false);
				}
			});
		}
	}
}
