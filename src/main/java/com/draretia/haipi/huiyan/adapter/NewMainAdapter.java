/*
 * Supplies the three pages of the main pager: guide, home and personal center. getItemPosition
 * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages. The personal-center
 * fragment is kept in fg so notifyDataSetChanged(Fragment) can remove it from the FragmentManager
 * before the refresh.
 */
package com.draretia.haipi.huiyan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import com.draretia.haipi.fragment.GuideFragment;
import com.draretia.haipi.huiyan.view.NewHomeFragment;
import com.draretia.haipi.huiyan.view.NewPersonalCenterFragment;

/**
 * 主页
 */
public class NewMainAdapter extends FragmentPagerAdapter {
    private  FragmentManager fm;
    private Fragment fg;

    public NewMainAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int arg0) {
        Fragment fragment;
        switch (arg0) {

            case 0://引导页
                fragment = new GuideFragment();
                break;
            case 1://首页
                fragment = new NewHomeFragment();
                break;
            case 2://我的
                // Remembers the personal-center fragment so it can be removed later; the default
                // branch returns it, though getCount limits positions to 0–2.
                fg = new NewPersonalCenterFragment();
                fragment = fg;
                break;
            default:
                fragment = fg;
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void notifyDataSetChanged(Fragment fg) {
        if (this.fg != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this.fg);
            ft.commit();
        }
        // Running pending transactions at once makes the removal finish before the pager refresh
        // asks getItem for a new page.
        fm.executePendingTransactions();
        this.fg = fg;
        notifyDataSetChanged();
    }
}
