package com.dalrirex.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.androidquery.callback.ImageOptions;
import com.dalrirex.BaseConf;
import com.dalrirex.code.CodePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 图片处理
 */
public class MyImage {

	/**
	 * 压缩图片：缩小到 maxWidth x maxHeight 以内，按 quality 存为 jpg（CodePath.CACHE_PHOTO 下的新文件）
	 * @param srcPath
	 * @param maxWidth
	 * @param maxHeight
	 * @param quality
	 * @return 新文件的完整路径，失败返回 srcPath
	 */
	public String setThumb(String srcPath, int maxWidth, int maxHeight, int quality) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opt);
			if (opt.outWidth <= 0 || opt.outHeight <= 0) {
				return srcPath;
			}
			int sample = 1;
			while (opt.outWidth / (sample * 2) >= maxWidth || opt.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(srcPath, opt);
			if (bmp == null) {
				return srcPath;
			}
			float scale = Math.min(1f, Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight()));
			if (scale < 1f) {
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)), true);
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			new File(CodePath.CACHE_PHOTO).mkdirs();
			String path = CodePath.CACHE_PHOTO + UUID.randomUUID().toString() + ".jpg";
			OutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			bmp.recycle();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return srcPath;
		}
	}

	/**
	 * 用 BaseConf.aq 加载圆角图片
	 * @param viewId
	 * @param url
	 */
	public void setImgRoundByAQ(int viewId, String url) {
		ImageOptions io = new ImageOptions();
		io.round = 10;
		BaseConf.aq.id(viewId).image(url, io);
	}

	/**
	 * 绕中心旋转
	 * @param src
	 * @param degrees
	 * @return 新图片
	 */
	public Bitmap rotateOnCenter(Bitmap src, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees, src.getWidth() / 2f, src.getHeight() / 2f);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/**
	 * 地图标注：背景（性别颜色的图钉）上画头像（可为 null）和文字（如 "23岁"）
	 * @param background
	 * @param face
	 * @param label
	 * @return
	 */
	public Bitmap createMapUserface(Bitmap background, Bitmap face, String label) {
		Bitmap re = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(re);
		int w = re.getWidth();
		Rect faceRect = new Rect(5, 5, w - 5, w - 5);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (face != null) {
			canvas.drawBitmap(face, null, faceRect, paint);
		}
		paint.setColor(0x99000000);
		float textSize = Math.max(10, w / 5f);
		canvas.drawRect(faceRect.left, faceRect.bottom - textSize - 4, faceRect.right, faceRect.bottom, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(label, w / 2f, faceRect.bottom - 4, paint);
		return re;
	}

	/**
	 * 视频缩略图：中间画播放图标，右下角画文字（如 12" 1.2MB）
	 * @param c
	 * @param thumb
	 * @param text
	 * @return
	 */
	public Bitmap createVideoThumb(Context c, Bitmap thumb, String text) {
		Bitmap re = thumb.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(re);
		int w = re.getWidth();
		int h = re.getHeight();
		float r = Math.min(w, h) / 6f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x88000000);
		canvas.drawCircle(w / 2f, h / 2f, r, paint);
		Path play = new Path();
		play.moveTo(w / 2f - r / 3, h / 2f - r / 2);
		play.lineTo(w / 2f - r / 3, h / 2f + r / 2);
		play.lineTo(w / 2f + r / 2, h / 2f);
		play.close();
		paint.setColor(Color.WHITE);
		canvas.drawPath(play, paint);
		paint.setTextSize(Math.max(10, h / 12f));
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		canvas.drawText(text, w - 6, h - 6, paint);
		return re;
	}
}
