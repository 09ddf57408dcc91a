/*
 * Checks the launcher's version chooser: its new button starts NewGuideActivity. Once the old
 * button has been pressed, a later launch skips the chooser, finishing at once and starting
 * GuideActivity.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draretia.haipi.huiyan.view.NewGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the version chooser once; the saved choice opens its guide directly. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void chooserOpensNewGuide() {
        Activity chooser = TestSupport.launch();
        chooser.findViewById(R.id.btn_new).performClick();
        assertEquals(NewGuideActivity.class.getName(), TestSupport.next(chooser).getComponent().getClassName());
    }

    @Test
    public void savedChoiceSkipsChooser() {
        TestSupport.launch().findViewById(R.id.btn_old).performClick();
        Activity again = TestSupport.launch();
        // The second launch shows no chooser, so its button cannot be found.
        assertNull(again.findViewById(R.id.btn_old));
        assertTrue(again.isFinishing());
        assertEquals(GuideActivity.class.getName(), TestSupport.next(again).getComponent().getClassName());
    }
}
