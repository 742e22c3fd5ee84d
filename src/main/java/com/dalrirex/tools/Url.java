/*
 * Resolves where a user resource lives, either as a network URL or as a local cache path, based on
 * its type, and downloads it to disk. The download runs on a worker thread and reports progress
 * through Handler messages that carry a caller-supplied VoDownloadSource. Bitmaps are fetched over
 * HttpURLConnection, either synchronously or on a thread that reports back through a Handler. Text
 * requests go through BaseConf.aq (AQuery) asynchronously, or synchronously through Apache
 * DefaultHttpClient. Most request paths pass their parameters through setParamsAll, which adds the
 * current uid.
 */
package com.dalrirex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.dalrirex.AppException;
import com.dalrirex.BaseConf;
import com.dalrirex.code.CodePath;
import com.dalrirex.vo.VoDownloadSource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络工具类
 */
public class Url {

	/**
	 * Formats download percentages with at most two decimals and no trailing zeros, e.g. 33.3333
	 * becomes "33.33" and 50.0 becomes "50".
	 */
	private DecimalFormat mNumberFormat = new DecimalFormat("0.##");
	
	
	/**
	 * 获取用户资源的网络URL
	 * @param sourceType 资源类型
	 * @param sourceUrl 资源路径
	 * @return
	 */
	public String getSourceNetUrl(String sourceType,String sourceUrl) {
		String sourceNetUrl;
		// "sound" and "video" are matched exactly, and every other value, including unknown types,
		// falls through to the photo URL; a null sourceType throws NullPointerException at equals.
		if(sourceType.equals("sound")) {
			sourceNetUrl = Utils.getSoundUrl(sourceUrl);
		} else if(sourceType.equals("video")) {
			sourceNetUrl = Utils.getVideoUrl(sourceUrl);
		} else {
			sourceNetUrl = Utils.getPhotoUrl(sourceUrl);
		}
		return sourceNetUrl;
	}
	
	/**
	 * 获取用户资源的本地资源
	 * @param sourceType 资源类型
	 * @param sourceUrl 资源路径
	 * @return
	 */
	public String getSourceLocalUrl(String sourceType,String sourceUrl) {
		String sourceLocalUrl = "";
		
		if(sourceType.equals("sound")) {
			// The local path is the cache directory constant for the type with sourceUrl appended,
			// so sourceUrl acts as a file name relative to that directory; the type rules match
			// getSourceNetUrl.
			sourceLocalUrl = CodePath.CACHE_AUDIO+sourceUrl;
		} else if(sourceType.equals("video")) {
			sourceLocalUrl = CodePath.CACHE_VIDEO+sourceUrl;
		} else {
			sourceLocalUrl = CodePath.CACHE_PHOTO+sourceUrl;
		}
		return sourceLocalUrl;
	}
	
	/**
     * 下载资源
     * isOver：是否已使用完成，即不是下载完成后马上要使用资源
     * returnParams:同步返回参数
     */
    public void downloadSource(final String netUrl, final String savePath, final boolean isOver, final VoDownloadSource returnParams, final Handler handler){ 
    	// 如果资源已存在（非下载到用户类型）
    	
    	if(isOver == false && MyFile.isFile(savePath) == true) {
    		// An existing file only short-circuits when isOver is false; with isOver true the file
    		// is always downloaded again and overwritten.
    		Utils.log(getClass(), "资源已存在\n"+netUrl+"\n"+savePath);
			// Reports success with a null msg synchronously on the caller's thread, with no
			// network access; this is the same signal as a finished download.
			this.handlerDownloadSource(null,true,returnParams,handler);
			return;
    	}
    	
    	Utils.log(getClass(), "下载资源\n"+netUrl+"\n"+savePath);
    	
    	// All network and file work runs on a new thread, and every outcome reaches the caller
    	// only through handler messages.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				handlerDownloadSource("正在连接资源..",true,returnParams,handler);
				InputStream inputStream;
				URLConnection conn;
				try {
					URL myURL = new URL(netUrl);
					conn = myURL.openConnection();
	                conn.connect();
	                inputStream = conn.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					handlerDownloadSource("资源连接失败!",false,returnParams,handler);
					return;
				}
				if (inputStream == null) {
					handlerDownloadSource("资源获取失败!",false,returnParams,handler);
					return;
				}
				
				// getContentLength returns -1 when the server sends no length; the download needs
				// a positive size for both the percentage and the completeness check below, so it
				// stops here.
				int fileSize = conn.getContentLength();
				
				if(fileSize <=0) {
					handlerDownloadSource("无法获取资源大小!",false,returnParams,handler);
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				FileOutputStream fos = null;
				try {
					// Opening the stream creates or truncates savePath; it fails when the parent
					// directory is missing or not writable.
					fos = new FileOutputStream(savePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handlerDownloadSource("资源未找到!",false,returnParams,handler);
					try {
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}
				
                byte[] buf = new byte[1024];
                int downLoadFileSize = 0;
                boolean isBroken = false; // 读或写出错（连接中断、存储写满）
                while (true) {
                	
                	int numread = 0;
                	try {
						numread = inputStream.read(buf);
					} catch (IOException e) {
						e.printStackTrace();
						isBroken = true;
						break;
					}
					if (numread == -1) {
						break;
					}
					try {
						fos.write(buf, 0, numread);
					} catch (IOException e) {
						e.printStackTrace();
						isBroken = true;
						break;
					}
					downLoadFileSize += numread;
					// Float division avoids integer truncation to 0, e.g. 512 of 2048 bytes gives
					// 25 and the message "下载中..25%"; one message is sent for every chunk read, up
					// to 1024 bytes each.
					float par = (Float.valueOf(downLoadFileSize) / Float .valueOf(fileSize)) * 100;
					handlerDownloadSource("下载中.."+mNumberFormat.format(par)+"%",true,returnParams,handler);
                }
                // Both streams are closed whichever way the loop ended, before the file is judged
                // complete.
                try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close counts as a broken write, so the file is treated as
					// incomplete.
					isBroken = true;
				}
				// 出错或没收全：删掉不完整的文件，下次重新下载
				if (isBroken || downLoadFileSize < fileSize) {
					// A read that ends early without an exception, e.g. -1 after 1500 of 2048
					// bytes, fails the size check and gets the same cleanup as an I/O error.
					MyFile.delete(savePath);
					handlerDownloadSource("资源下载失败!",false,returnParams,handler);
					return;
				}
				handlerDownloadSource(null,true,returnParams,handler);
			}
		}).start();
    }
	/**
	 * Every message carries the same returnParams instance, so by the time the handler reads it,
	 * msg and isSuccess hold whatever the latest call wrote; isSuccess stays true for progress
	 * messages and is false only for failures.
	 */
	private void handlerDownloadSource(String msg,boolean isSuccess,VoDownloadSource returnParams,Handler handler) {
		returnParams.msg = msg;
		returnParams.isSuccess = isSuccess;
		Utils.log(getClass(), "下载资源中："+msg);
		Message message = handler.obtainMessage();
		message.obj = returnParams;
		handler.sendMessage(message);
	}
	
	/*
	 * 设置远程图片到ImageView
	 */
	public static void setImageRemoteUrl(final String url,final ImageView img) {
		// A Handler built without a Looper binds to the calling thread's Looper, so this method
		// must be called from a thread that has one, normally the UI thread, for setImageBitmap to
		// run there.
		final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
               img.setImageBitmap((Bitmap) msg.obj);
               super.handleMessage(msg);
            }
        };
		new Thread(new Runnable() {
            @Override
            public void run() {
               // A null bitmap from a failed fetch is passed to the ImageView as is.
               Bitmap bitmap = getHttpBitmap(url);
               Message msg = handler.obtainMessage();
               msg.obj = bitmap;
               handler.sendMessage(msg);
            }
        }).start();
	}
	   //从指定的网络路径得到位图对象
	   public static Bitmap getHttpBitmap(String url){
	       URL myFileURL;
	       Bitmap bitmap = null;
	       try {
	           myFileURL = new URL(url);
	             HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
	             // Only the connect timeout is set, at 6000 ms; any exception, and any stream that
	             // BitmapFactory cannot decode, yields null. This blocks, so it runs off the main
	             // thread.
	             conn.setConnectTimeout(6000);
	             conn.setDoInput(true);
	             conn.setUseCaches(false);
	             InputStream is = conn.getInputStream();
	             bitmap = BitmapFactory.decodeStream(is);
	             is.close();
	       } catch (Exception e) {
	           e.printStackTrace();
	       }
	       return bitmap;
	   }
	   /**
	    * Sends what=1 with the bitmap in obj after decoding, or an empty what=0 message on any
	    * exception; decodeStream can return null without throwing, so what=1 can arrive with a
	    * null obj.
	    */
	   public static void getHttpBitmap(final String url,final Handler handler){
		   new Thread(new Runnable() {
	            @Override
	            public void run() {
	       	URL myFileURL;
		       Bitmap bitmap = null;
		       try {
		           myFileURL = new URL(url);
		           HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
		           conn.setConnectTimeout(6000);
		           conn.setDoInput(true);
		           conn.setUseCaches(false);
		           InputStream is = conn.getInputStream();
		           bitmap = BitmapFactory.decodeStream(is);
		           is.close();
		           Message msg = new Message();
		           msg.obj = bitmap;
		           msg.what = 1;
		           handler.sendMessage(msg);
		       } catch (Exception e) {
		           handler.sendEmptyMessage(0);
		           e.printStackTrace();
		       }
	            }
	        }).start();
	      
	   }
	   /**
	    * Adds uid and url to the map, which is the caller's own map when it is not null, then
	    * appends each entry as "&key=value" without URL encoding, e.g. "url?&uid=5&url=url"; entry
	    * order follows HashMap iteration.
	    */
	   public static void get(String url,HashMap<String,Object> params,
	    		AjaxCallback<String> callback) {
	    	HashMap<String,Object> tempParams = setParamsAll(params);// 设置公用默认值
	    	tempParams.put("url", url);
	    	String str = "";
	    	for (Object key : tempParams.keySet()) {
	 			str += "&"+key.toString()+"="+tempParams.get(key);
	 		}
	    	// AQuery's ajax runs the request asynchronously and delivers the response body as a
	    	// String to callback.
	    	BaseConf.aq.ajax(url+"?"+str, String.class, callback);
	    }
	  
		public static void post(String url,HashMap<String,Object> params,AjaxCallback<String> callback) {
			HashMap<String,Object> tempParams = Url.setParamsAll(params);
			tempParams.put("url",url);
			// The map overload of AQuery ajax sends tempParams as POST form fields instead of in
			// the URL.
			BaseConf.aq.ajax(url,tempParams,String.class,callback);
		}
		/**
		 * params must already be an encoded query string; a null stream, from a non-200 status or
		 * a failed request, becomes an IOException. Lines are appended without separators, and a
		 * read error partway through returns the text read so far.
		 */
		public static StringBuilder get(String url,String params) throws IOException {
			StringBuilder sBuilder = new StringBuilder();
			InputStream is = getStream(url, params);
			if (is == null) {
				throw new IOException("请求失败：" + url);
			}
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(is));
			String s;
			try {
				s = bReader.readLine();
				while (s != null) {
					sBuilder.append(s);
					s = bReader.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (sBuilder == null) {
				sBuilder = new StringBuilder("");
			}
			return sBuilder;
		}
		/**
		 * Each key and value is URL-encoded as UTF-8, a null value becomes empty, and each pair
		 * ends in "&", e.g. {a:"x y", b:null} gives "a=x+y&b=&"; unlike the other paths it does
		 * not call setParamsAll, so no uid is added.
		 */
		public static StringBuilder get(String url, HashMap<String,Object> params)
				throws AppException, IOException {
			String query = "";
			Iterator iter = params.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry entry = (Map.Entry) iter.next();
			    Object key = entry.getKey();
			    Object val = entry.getValue();
			    query += URLEncoder.encode(key.toString(), "UTF-8")+"="+(val == null ? "" : URLEncoder.encode(val.toString(), "UTF-8"))+"&";
			}
			return get(url, query);
		}
		/**
		 * Adds uid and url like the asynchronous post; unlike the synchronous get, read errors
		 * here propagate to the caller instead of being swallowed.
		 */
		public static StringBuilder post(String url, HashMap<String,Object> params)
				throws AppException, IOException {
			HashMap<String,Object> tempParams = Url.setParamsAll(params);
			tempParams.put("url", url);
			StringBuilder sBuilder = new StringBuilder();
			InputStream is = postStream(url, tempParams);
			if (is == null) {
				throw new IOException("请求失败：" + url);
			}
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(is
							));
			String s = bReader.readLine();
			while (s != null) {
				sBuilder.append(s);
				s = bReader.readLine();
			}
			if (sBuilder == null) {
				sBuilder = new StringBuilder("");
			}
			return sBuilder;
		}

		public final static InputStream getStream(String url,
				Map<String, Object> map) {

			InputStream is = null;
			// Every entry is appended after this fixed prefix as "&key=value" without encoding,
			// and a null value becomes the text "null" through string concatenation.
			String query = "?aa";
			for (Object key : map.keySet()) {
				query += "&"+key.toString()+"="+map.get(key);
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url+query);

			HttpResponse response;
			try {
				response = client.execute(get);
				// Any status other than 200, and any exception, leaves the result null, so callers
				// must check for null.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return is;
		}
		public final static InputStream getStream(String url, String params) {
			InputStream is = null;
			DefaultHttpClient client = new DefaultHttpClient();
			// params is appended verbatim after "?", so it must already be encoded.
			HttpGet get = new HttpGet(url + "?" + params);
			HttpResponse response;
			try {
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return is;
		}

		public final static InputStream postStream(String url,
				Map<String, Object> map) throws ClientProtocolException,
				IOException {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Object key : map.keySet()) {
				// A null value is sent as an empty string, and the form body is encoded as UTF-8.
				params.add(new BasicNameValuePair(key.toString(),
						map.get(key) == null ? "" : map.get(key).toString()));
			}
			InputStream is = null;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// Exceptions from execute propagate to the caller, while a status other than 200
			// returns null.
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
			return is;
		}
		/**
		 * A null map is replaced with a new one; otherwise uid is put into the caller's map,
		 * overwriting any existing "uid", and that same instance is returned.
		 */
		public static HashMap<String,Object> setParamsAll(HashMap<String,Object> params) {
			if(params==null) {
				params = new HashMap<String,Object>();
			}
			params.put("uid", String.valueOf(BaseConf.userid));
			return params;
		}
}
