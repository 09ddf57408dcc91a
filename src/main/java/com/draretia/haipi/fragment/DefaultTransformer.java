package com.draretia.haipi.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Plain page turn: pages slide without any extra effect.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
