/*
 * Provides three pager pages: pages 0 and 1 are built fresh on each getItem call, and page 2 is a
 * cached fragment that notifyDataSetChanged(Fragment) can replace. getItemPosition returns
 * POSITION_NONE, so every notify makes the pager drop and re-request all pages.
 */
package com.draretia.haipi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.draretia.haipi.fragment.HomeFragment;
import com.draretia.haipi.fragment.PersonalCenterFragment;
import com.draretia.haipi.fragment.ShihuoFragment;

/**
 * 首页各页面的fragment适配器
 */

public class MainAdapter extends FragmentPagerAdapter {
	
	private FragmentManager fm;
	private Fragment fg;

	public MainAdapter(FragmentManager fm) {
		super(fm);
		this.fm=fm;
	}

	@Override
	public Fragment getItem(int arg0) {
		Fragment fragment;
		switch (arg0) {
		case 0:
			fragment = new ShihuoFragment();
			break;
		case 1:
			fragment=new HomeFragment();
			break;
		case 2:
			// Created lazily, then reused until it is replaced.
			if (fg == null)
				fg=new PersonalCenterFragment();
			fragment=fg;
			break;
		default:
			fragment=fg;
			break;
		}
		return fragment;
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	@Override
	public int getCount() {
		return 3;
	}
	/**
	 * 更改fragment时保证生效
	 * @param fragment
	 */
	public void notifyDataSetChanged(Fragment fragment) {
		// The old fragment is removed and pending transactions executed before the swap, so the
		// pager gets the new instance rather than reattaching the old one.
		if (fg != null) {
			FragmentTransaction mCurTransaction = fm.beginTransaction();
			mCurTransaction.remove(fg);
			mCurTransaction.commit();
		}
		fm.executePendingTransactions();
		fg=fragment;
		notifyDataSetChanged();
	}

}
