package com.dalrirex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.code.CodePath;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.MyFile;
import com.dalrirex.tools.MyImage;

import java.util.UUID;

/**
 * 图片裁剪：按要求的宽高比居中裁剪并缩放到 cropWidth x cropHeight（为 0 时裁成正方形、不缩放），
 * 可旋转，确定后保存为 jpg，以 "path" 返回（resultCode 110）
 */
public class AImageCrop extends BaseActivity implements View.OnClickListener {

	private ImageView mImg;
	private Bitmap mSrc;// 原图
	private Bitmap mCrop;// 旋转、裁剪后的图
	private int mDegrees = 0;
	private int mCropWidth, mCropHeight;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_imagecrop;
		mPageTitle = "裁剪图片";
	}

	@Override
	protected void initView() {
		mImg = (ImageView) findViewById(R.id.imagefactory_crop_civ_display);
		showView(btn_ok);
		btn_ok.setOnClickListener(this);
		btn_rote.setOnClickListener(this);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		mCropWidth = intent.getIntExtra("cropWidth", 0);
		mCropHeight = intent.getIntExtra("cropHeight", 0);
		if (path != null) mSrc = BitmapFactory.decodeFile(path);
		if (mSrc == null) {
			Msg.show("图片读取失败");
			finish();
			return;
		}
		showCrop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_rote:
			mDegrees = (mDegrees + 90) % 360;
			showCrop();
			break;
		case R.id.btn_page_ok:
			save();
			break;
		default:
			break;
		}
	}

	private void showCrop() {
		Bitmap bmp = mDegrees == 0 ? mSrc : new MyImage().rotateOnCenter(mSrc, mDegrees);
		mCrop = crop(bmp, mCropWidth, mCropHeight);
		mImg.setImageBitmap(mCrop);
	}

	// 居中裁出宽高比为 w:h 的最大区域，再缩放到 w x h；w 或 h 为 0 时裁成正方形
	private Bitmap crop(Bitmap src, int w, int h) {
		int sw = src.getWidth(), sh = src.getHeight();
		int cw, ch;
		if (w <= 0 || h <= 0) {
			cw = ch = Math.min(sw, sh);
		} else if (sw * h > sh * w) {
			ch = sh;
			cw = Math.max(1, sh * w / h);
		} else {
			cw = sw;
			ch = Math.max(1, sw * h / w);
		}
		Bitmap out = Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
		if (w > 0 && h > 0) out = Bitmap.createScaledBitmap(out, w, h, true);
		return out;
	}

	private void save() {
		String path = MyFile.saveBitmap(mCrop, CodePath.CACHE_PHOTO, UUID.randomUUID().toString() + ".jpg", true);
		if (path.equals("")) {
			Msg.show("图片保存失败");
			return;
		}
		setResult(110, new Intent().putExtra("path", path));
		finish();
	}
}
