package com.dalrirex.ada;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.BaseFragment;

import java.util.List;

/**
 * 底部 TextView 选项卡切换 Fragment（显示/隐藏，首次点击时添加）
 */
public class AdapterFragmentTab {

	private FragmentActivity mAct;
	private List<BaseFragment> mFragments;
	private int mContainerId;
	private int mCurrentTab = 0;
	private OnRgsExtraCheckedChangedListener mListener;

	/**
	 * @param act         所在的 FragmentActivity
	 * @param fragments   与 tabs 一一对应的 Fragment
	 * @param containerId 放 Fragment 的容器 id
	 * @param tabs        选项卡
	 */
	public AdapterFragmentTab(FragmentActivity act, List<BaseFragment> fragments, int containerId, TextView[] tabs) {
		mAct = act;
		mFragments = fragments;
		mContainerId = containerId;

		FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
		ft.add(containerId, fragments.get(0));
		ft.commit();

		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
	}

	/** 每次切换选项卡后回调 */
	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener l) {
		mListener = l;
	}

	/** 交给当前 Fragment 处理返回键，返回是否已处理 */
	public boolean onBackKey() {
		return mFragments.get(mCurrentTab).onBackKey();
	}

	private void showTab(int index) {
		if (index != mCurrentTab) {
			BaseFragment current = mFragments.get(mCurrentTab);
			BaseFragment next = mFragments.get(index);
			FragmentTransaction ft = mAct.getSupportFragmentManager().beginTransaction();
			current.onPause();
			if (next.isAdded()) {
				next.onResume();
			} else {
				ft.add(mContainerId, next);
			}
			ft.hide(current);
			ft.show(next);
			ft.commit();
			mCurrentTab = index;
		}
		if (mListener != null) mListener.OnRgsExtraCheckedChanged(index);
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(int index);
	}
}
