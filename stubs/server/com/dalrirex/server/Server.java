// 代替：虾游 App 的后台服务器（原服务器不可得），以及它用到的外部服务：文件存储（七牛）、百度坐标反查、去哪儿地点提示。
// 一个小的 HTTP 服务（JDK 的 com.sun.net.httpserver），数据都在内存里（Store），接口处理在 Api。
// 接口应答总是 HTTP 200 + {"msg":"","exit":0,"data":...}；参数为 UTF-8 表单，uid 为请求者。
package com.dalrirex.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** 最新版本（GET_VERSON 的应答），测试可直接改 */
	public String version = System.getProperty("server.version", "1.0.0");
	public String versionSize = "5.2M";
	public String versionMsg = "修复了一些问题，体验更流畅。";

	final Store store = new Store();
	private final Api api = new Api(store);
	private HttpServer http;
	private int mediaSeq;

	interface Action {
		Object run(Req r) throws Exception;
	}

	/** 路径（与 CodeUrl 中 HOST 之后的部分相同）→ 处理 */
	private final Map<String, Action> routes = new LinkedHashMap<String, Action>();
	{
		routes.put("user/login", api::userLogin);
		routes.put("user/reg", api::userReg);
		routes.put("user/verify_code", api::userVerifyCode);
		routes.put("user/reset_pass", api::userResetPass);
		routes.put("user/modify_pass", api::userModifyPass);
		routes.put("user/modify_mobile", api::userModifyMobile);
		routes.put("user/set_hide", api::userSetHide);
		routes.put("user/save_info", api::userSaveInfo);
		routes.put("user/save_showname", api::userSaveShowname);
		routes.put("user/update_pushid", api::userUpdatePushid);
		routes.put("user/display", api::displayUser);
		routes.put("user/list", api::listUser);
		routes.put("user/list_near", api::listNearUser);
		routes.put("user/search", api::listSearchUser);
		routes.put("user/add_fav", api::addUserFav);
		routes.put("user/list_fav", api::listUserFav);
		routes.put("user/list_favtype", api::listUserFavtype);
		routes.put("user/add_black", api::addBlack);
		routes.put("user/add_report", api::addReport);
		routes.put("user/add_map", api::addMap);
		routes.put("share/list", api::listShare);
		routes.put("share/add", api::addShare);
		routes.put("share/add_back", api::addShareBack);
		routes.put("share/del", api::delShare);
		routes.put("share/del_back", api::delShareBack);
		routes.put("share/list_my", api::listMyShare);
		routes.put("talk/list", api::listTalk);
		routes.put("talk/add", api::addTalk);
		routes.put("notify/list", api::listNotify);
		routes.put("invite/list", api::listInvite);
		routes.put("invite/display", api::displayInvite);
		routes.put("invite/add", api::addInvite);
		routes.put("invite/add_join", api::addInviteJoin);
		routes.put("invite/add_back", api::addInviteBack);
		routes.put("invite/list_back", api::listInviteBack);
		routes.put("invite/list_join", api::listInviteJoin);
		routes.put("wantalreadygo/list", api::listWantAlreadyGo);
		routes.put("wantalreadygo/display", api::displayWantAlreadyGo);
		routes.put("verson/get", r -> Store.obj("ver", version, "size", versionSize, "msg", versionMsg));
		routes.put("suggest/custom", api::suggest);
		routes.put("upload", this::upload);
		routes.put("media/", this::media);
		routes.put("geocoder", this::geocoder);
	}

	/** 在 port 上启动（0 = 任选空闲端口） */
	public static Server start(int port) {
		Server s = new Server();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	/** 短信发件箱：最近发到 mobile 的验证码（测试从这里收短信） */
	public String sms(String mobile) {
		return store.sms.get(mobile);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] a) {
		Server s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8686);
		System.out.println("虾游服务器替身：http://127.0.0.1:" + s.port() + "/");
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Object out;
			try {
				Req r = new Req(ex);
				Action a = routes.get(path.startsWith("media/") ? "media/" : path);
				if (a == null) throw new Fail("没有这个接口：" + path);
				synchronized (store) {
					out = a.run(r);
				}
			} catch (Fail f) {
				out = f;
			} catch (Exception e) {
				e.printStackTrace();
				out = new Fail("服务器出错了：" + e);
			}
			if (out instanceof Raw) {
				Raw raw = (Raw) out;
				send(ex, raw.status, raw.type, raw.bytes);
			} else {
				send(ex, 200, "application/json; charset=utf-8", envelope(out).toJSONString().getBytes(UTF8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static JSONObject envelope(Object out) {
		String msg = "";
		int exit = 0;
		if (out instanceof Fail) {
			msg = ((Fail) out).getMessage();
			exit = 1;
			out = "";
		} else if (out instanceof Answer) {
			msg = ((Answer) out).msg;
			out = ((Answer) out).data;
		}
		return Store.obj("msg", msg, "exit", exit, "data", out == null ? "" : out);
	}

	/** 失败：exit=1 + msg（App 提示 msg，不再调用回调） */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** 成功但带一句提示：exit=0 + msg + data */
	static class Answer {
		final String msg;
		final Object data;

		Answer(String msg, Object data) {
			this.msg = msg;
			this.data = data;
		}
	}

	static Answer say(String msg, Object data) {
		return new Answer(msg, data);
	}

	/** 不套信封的应答（文件、XML） */
	static class Raw {
		final int status;
		final String type;
		final byte[] bytes;

		Raw(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** 一个请求：查询串 + 表单（或 multipart）参数，uid = 请求者 */
	static class Req {
		final String path;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		final int uid;

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/form-data") && m.find()) multipart(body, m.group(1));
			else form(new String(body, UTF8));
			uid = i("uid");
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			return toInt(s(k));
		}

		double d(String k) {
			return toDouble(s(k));
		}

		static double toDouble(String s) {
			try {
				return Double.parseDouble(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		static int toInt(String s) {
			try {
				return Integer.parseInt(s.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		private void form(String text) {
			if (text == null) return;
			for (String kv : text.split("&")) {
				if (kv.isEmpty()) continue;
				int eq = kv.indexOf('=');
				p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (IllegalArgumentException e) {
				return s;
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		/** multipart/form-data：有 filename 的部分进 files，其它进参数 */
		private void multipart(byte[] b, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(UTF8), crlf2 = "\r\n\r\n".getBytes(UTF8);
			int pos = indexOf(b, sep, 0);
			while (pos >= 0) {
				int start = pos + sep.length + 2; // 跳过 CRLF（或结尾的 "--"）
				int next = indexOf(b, sep, start);
				int head = indexOf(b, crlf2, start);
				if (next < 0 || head < 0 || head > next) break;
				String headers = new String(b, start, head - start, UTF8);
				String name = attr(headers, "name"), filename = attr(headers, "filename");
				byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
				if (name != null && filename != null) {
					files.put(name, data);
					fileNames.put(name, filename);
				} else if (name != null) {
					p.put(name, new String(data, UTF8));
				}
				pos = next;
			}
		}

		private static String attr(String headers, String key) {
			Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] what, int from) {
			outer: for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (b[i + j] != what[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	// ---------------------------------------------------------------- 存储、坐标反查

	/** 上传（代替七牛）：file 部分存入内存，返回 key = kind_时间_序号.扩展名（不含 "/"，App 用它作缓存文件名） */
	private Object upload(Req r) {
		byte[] data = r.files.get("file");
		if (data == null) throw new Fail("没有收到文件！");
		String kind = r.s("kind").replaceAll("[^A-Za-z0-9-]", "");
		String name = r.fileNames.get("file"), ext = "";
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && name.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) ext = name.substring(dot).toLowerCase(Locale.ROOT);
		String key = (kind.isEmpty() ? "file" : kind) + "_" + System.currentTimeMillis() + "_" + (++mediaSeq) + ext;
		store.media.put(key, data);
		return key;
	}

	/** GET media/<key>：返回上传的文件（带 Content-Length），查询串（如 imageView2 缩略图参数）忽略 */
	private Object media(Req r) {
		String key = r.path.replaceFirst("^/*media/", "");
		byte[] data = store.media.get(key);
		if (data == null) return new Raw(404, "text/plain; charset=utf-8", ("没有这个文件：" + key).getBytes(UTF8));
		String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = ext.matches("jpe?g") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
				: ext.equals("mp4") ? "video/mp4" : ext.equals("3gp") ? "video/3gpp" : ext.equals("amr") ? "audio/amr"
				: ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
		return new Raw(200, type, data);
	}

	/** 坐标反查（代替百度 geocoder）：location=纬度,经度 → XML；替身把所有位置都算在北京，地址里带上坐标 */
	private Object geocoder(Req r) {
		String[] ll = r.s("location").split(",");
		double lat = ll.length > 1 ? Req.toDouble(ll[0]) : 0, lng = ll.length > 1 ? Req.toDouble(ll[1]) : 0;
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<GeocoderSearchResponse>\n<status>OK</status>\n<result>\n"
				+ "<location><lat>" + lat + "</lat><lng>" + lng + "</lng></location>\n"
				+ String.format(Locale.ROOT, "<formatted_address>北京市东城区(%.5f,%.5f)</formatted_address>\n", lat, lng)
				+ "<business></business>\n<addressComponent>\n<streetNumber></streetNumber>\n<street></street>\n"
				+ "<district>东城区</district>\n<city>北京市</city>\n<province>北京市</province>\n</addressComponent>\n"
				+ "<cityCode>131</cityCode>\n</result>\n</GeocoderSearchResponse>\n";
		return new Raw(200, "text/xml; charset=utf-8", xml.getBytes(UTF8));
	}
}
