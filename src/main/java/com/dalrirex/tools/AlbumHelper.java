package com.dalrirex.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;

import com.dalrirex.vo.VoFile;
import com.dalrirex.vo.VoImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 手机相册：按目录（bucket）分组的图片
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<VoImageBucket> mBuckets;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context c) {
		cr = c.getContentResolver();
	}

	/**
	 * 异步读取相册，完成后 msg.obj = List<VoImageBucket>（新图片在前，不含空目录）发给 onDone
	 * @param refresh true 时重新扫描
	 * @param onDone
	 */
	public void getImagesBucketList(final boolean refresh, final Handler onDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (refresh || mBuckets == null) {
					mBuckets = read();
				}
				Message msg = onDone.obtainMessage();
				msg.obj = new ArrayList<VoImageBucket>(mBuckets);
				onDone.sendMessage(msg);
			}
		}).start();
	}

	private List<VoImageBucket> read() {
		LinkedHashMap<String, VoImageBucket> buckets = new LinkedHashMap<String, VoImageBucket>();
		Cursor cursor = null;
		try {
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED }, null, null, Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(2);
				if (path == null) {
					continue;
				}
				VoFile vo = new VoFile();
				vo.imageId = cursor.getString(0);
				vo.imageName = cursor.getString(1) == null ? new File(path).getName() : cursor.getString(1);
				vo.imagePath = path;
				vo.time = cursor.getLong(5);
				String bucketId = cursor.getString(3);
				VoImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new VoImageBucket();
					bucket.bucketName = cursor.getString(4) == null ? "" : cursor.getString(4);
					bucket.path = new File(path).getParent();
					bucket.imageList = new ArrayList<VoFile>();
					buckets.put(bucketId, bucket);
				}
				bucket.imageList.add(vo);
				bucket.count = bucket.imageList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<VoImageBucket>(buckets.values());
	}
}
