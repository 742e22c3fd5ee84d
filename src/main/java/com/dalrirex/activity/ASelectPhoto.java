/*
 * Shows the phone's images one album directory at a time in a grid and returns the paths the user
 * picks, up to a "max" passed in by the caller. Album buckets load asynchronously, and their
 * handler fills dataList and the directory chooser. showImageList then displays one bucket, with
 * position 0 reserved for a camera tile. Selections are kept as positions in mData, so every
 * insertion into mData must shift them, as onActivityResult does for new photos. Confirming turns
 * those positions into paths and returns them with result code 101.
 */
package com.dalrirex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirex.BaseActivity;
import com.dalrirex.R;
import com.dalrirex.tools.AlbumHelper;
import com.dalrirex.tools.BitmapCache;
import com.dalrirex.tools.ImageLoader;
import com.dalrirex.tools.Msg;
import com.dalrirex.tools.Utils;
import com.dalrirex.view.MyIconBtn;
import com.dalrirex.view.tools.MySelect;
import com.dalrirex.vo.VoFile;
import com.dalrirex.vo.VoImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ASelectPhoto extends BaseActivity {

	private GridView list;
	private MyIconBtn btnOk;

	/**
	 * Holds positions in mData, not paths; it is cleared whenever another directory is shown.
	 */
	private ArrayList<Integer> selected = new ArrayList<Integer>();
	private List<VoImageBucket> dataList = new ArrayList<VoImageBucket>();
	private List<VoFile> mData = new ArrayList<VoFile>();
	private int max = 1;// 未传递 最多选择几个元素，默认1个，单选

	private int dir_pos = 0;// 当前显示的是哪个目录下的图片
	private MySelect select_dir;// 手动选择哪个目录的弹窗
	private String mPhotoPath;
	private File mPhofoFile;

	private AdapterSelectPhoto mAda;

	@Override
	protected void setLayout() {
		mLayoutid = R.layout.a_select_photo;
		mPageTitle = "选择图片";
	}

	@Override
	protected void initView() {
		max = getIntent().getIntExtra("max", 1);
		bindViews();
		bindListeners();
		loadAlbumDirs();
	}

	void bindViews() {
		list = aq.id(R.id.view_photoselect).getGridView();
		btnOk = (MyIconBtn) findViewById(R.id.btn_photoselect_ok);
	}

	void bindListeners() {
		aq.id(R.id.btn_page_ok).clicked(click);
		aq.id(R.id.tv_photoselect_dirname).clicked(click);
		aq.id(R.id.btn_photoselect_ok).clicked(click);
		mAda = new AdapterSelectPhoto();
		mAda.callback = callback;
		list.setAdapter(mAda);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_photoselect_dirname:
				select_dir.show();
				break;
			case R.id.btn_photoselect_ok:
				ok();
				break;
			default:
				break;
			}
		}
	};

	void loadAlbumDirs() {
		// Restores the directory index saved by showImageList; showImageList resets it to 0 if
		// that index is out of range for the loaded buckets.
		dir_pos = Integer.valueOf(Utils.getValue("dir", "photo", "0"));
		Msg.loading(act, "正在读取手机图片，请稍等..", true);
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		helper.getImagesBucketList(true, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				dataList.clear();
				// msg.obj replaces dataList, so the clear() above empties the previous list
				// object, not the new one.
				dataList = (List<VoImageBucket>) msg.obj;
				String[] list_dir = new String[dataList.size()];
				for (int i = 0; i < list_dir.length; i++) {
					list_dir[i] = dataList.get(i).bucketName + " (" + dataList.get(i).imageList.size() + "张)";
				}
				// handle_dir treats msg.what as an index into dataList, and these labels follow
				// dataList's order.
				select_dir = new MySelect(act).init().setData(list_dir, null, null).setHandler(handle_dir);
				Msg.dismissLoading();
				showImageList();
				super.handleMessage(msg);
			}
		});
	}

	// to select dir
	Handler handle_dir = new Handler() {
		public void handleMessage(Message msg) {
			dir_pos = msg.what;
			showImageList();
			super.handleMessage(msg);
		}
	};

	void showImageList() {
		if (dataList.size() == 0) {
			Msg.show("未找到您手机上的图片！");
			finish();
		} else {
			// the saved directory index may no longer exist
			if (dir_pos < 0 || dir_pos >= dataList.size()) {
				dir_pos = 0;
			}
			// mData is the bucket's own list, so the camera entry inserted below stays in that
			// bucket; the name check prevents a second insertion when the directory is shown
			// again.
			List<VoFile> imagelist = dataList.get(dir_pos).imageList;
			mData = imagelist;
			if (!mData.get(0).imageName.equals("拍照")) {
				VoFile vo = new VoFile();
				vo.imageName = "拍照";
				mData.add(0, vo);
			}
			selected.clear();
			selected = new ArrayList<Integer>();
			mAda.notifyDataSetChanged();
			setBtnText();
			aq.id(R.id.tv_photoselect_dirname).text(dataList.get(dir_pos).bucketName);
			// Saved so the next launch opens the same directory.
			Utils.setValue("dir", "photo", String.valueOf(dir_pos));
		}
	}

	void setBtnText() {
		btnOk.mTxt.setText("完成 (" + selected.size() + "/" + max + ")");
	}

	void ok() {
		String[] s = new String[selected.size()];
		for (int i = 0; i < selected.size(); i++) {
			// Example: selected [4, 2] yields the paths of mData items 4 and 2, in the order they
			// were selected.
			s[i] = mData.get(selected.get(i)).imagePath;
		}
		setResult(101, new Intent().putExtra("selected", s));
		finish();
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// Rows are recycled, so a bitmap that arrives late is applied only if the view's
				// tag still holds the URL it was requested for.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Utils.log(ASelectPhoto.class, "callback, bmp not match");
				}
			} else {
				Utils.log(ASelectPhoto.class, "callback, bmp null");
			}
		}
	};

	/**
	 * Rows named 拍照 render as the camera tile; all other rows show a thumbnail, a name and a check
	 * mark driven by selected.
	 */
	class AdapterSelectPhoto extends BaseAdapter {

		public BitmapCache.ImageCallback callback;
		private ImageLoader cache;

		public AdapterSelectPhoto() {
			cache = new ImageLoader(act);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = Utils.incView(act, R.layout.listview_select_photo);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img_photoselect);
				holder.is = convertView.findViewById(R.id.img_photoselect_is);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_photoselect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is reset first so a recycled row does not keep the previous row's
			// thumbnail while the new one loads.
			holder.img.setImageResource(R.drawable.nopic);

			VoFile vo = mData.get(position);
			if (!vo.imageName.equals("拍照")) {
				String url = vo.imagePath;
				String name = vo.imageName;
				boolean found = false;
				for (int i = 0; i < selected.size(); i++) {
					if (selected.get(i) == position) {
						found = true;
						break;
					}
				}
				// is is fixed when the row is bound; notifyDataSetChanged after every toggle
				// rebinds the rows, so the next click sees the current state.
				boolean is = found;
				if (is) {
					holder.is.setVisibility(View.VISIBLE);
				} else {
					holder.is.setVisibility(View.GONE);
				}
				holder.tv.setVisibility(View.VISIBLE);
				holder.img.setTag(url);
				cache.load(url, act, holder.img);
				holder.tv.setText(name);
				ViewHolder finalHolder = holder;
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With max 1, a tap selects the image and returns at once, with no
						// toggling.
						if (max == 1) {
							selected.add(position);
							ok();
						} else {
							if (!is) {
								if (selected.size() >= max) {
									Msg.show("最多只能选择 " + max + " 张图片");
									return;
								}
								finalHolder.is.setVisibility(View.VISIBLE);
								selected.add(position);
							} else {
								finalHolder.is.setVisibility(View.GONE);
								// Drops this position from selected so the counter and the check
								// mark clear.
								for (int i = 0; i < selected.size(); i++) {
									if (position == selected.get(i)) {
										selected.remove(i);
									}
								}
							}
							notifyDataSetChanged();
							setBtnText();
						}
					}
				});
			} else {
				holder.img.setBackgroundDrawable(new ColorDrawable());
				holder.img.setImageResource(R.drawable.icon_gray_camera);
				holder.tv.setText("拍摄照片");
				holder.tv.setVisibility(View.VISIBLE);
				holder.is.setVisibility(View.GONE);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selected.size() >= max) {
							Msg.show("最多只能选择 " + max + " 张图片");
							return;
						}
						// The hint shows only when more than one slot remains; for example, with
						// max 5 it appears at 2 selected but not at 4.
						if (max - selected.size() > 1) {
							Msg.show("您可以连续拍照，按返回键即可取消拍照！\n拍照后会自动选择该照片！", 1);
						}
						doCamera();
					}
				});
			}
			return convertView;
		}
	}

	// 拍照
	void doCamera() {
		// The new file goes into the directory of mData item 1, the first real image after the
		// camera tile, and is named dalrirex_ followed by the current time in milliseconds.
		mPhotoPath = mData.get(1).imagePath.substring(0, mData.get(1).imagePath.lastIndexOf("/") + 1) + "dalrirex_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		mPhofoFile = new File(mPhotoPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhofoFile));
		startActivityForResult(intent, 1);
		Utils.setOverridePendingTransition(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves the list and selection untouched, which is how pressing back
		// ends the repeated shooting.
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < selected.size(); i++) {
				// The photo is inserted at position 1, so every selected position moves up by one:
				// [3, 5] becomes [4, 6], then [4, 6, 1] once the new photo is selected.
				list.add(selected.get(i) + 1);
			}
			selected = list;
			VoFile vo = new VoFile();
			vo.imageName = mPhotoPath.substring(mPhotoPath.lastIndexOf("/") + 1);
			vo.imagePath = mPhotoPath;
			mData.add(1, vo);
			// list is now the same object as selected, so this selects the new photo.
			list.add(1);
			mAda.notifyDataSetChanged();
			setBtnText();
			Msg.show("已将照片加入当前列表，并自动选中!");
			// Reopens the camera while slots remain, giving the continuous shooting announced
			// before the first shot.
			if (selected.size() < max) {
				doCamera();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds one row's views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView img;
		View is;
		TextView tv;
	}
}
