package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draretia.haipi.huiyan.view.NewGuideActivity;
import com.draretia.haipi.huiyan.view.SelectVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void chooserOpensNewGuide() {
        SelectVersionActivity act = Robolectric.buildActivity(SelectVersionActivity.class).setup().get();
        act.findViewById(R.id.btn_new).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewGuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
