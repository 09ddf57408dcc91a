/*
 * Opens NewShiTuiCategoryActivity directly with a tier in its "type" extra and checks which
 * categories each tier lists and where a category leads. For the basic tier, a category opens the
 * camera with the tier and category id; for the elegant tier, row 3 opens the 3D model chooser.
 * categories and list are package-visible so that the publish tests can reach the camera the same
 * way.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.draretia.haipi.cuscamera.PhotographActivity;
import com.draretia.haipi.entity.ShiTuCategory;
import com.draretia.haipi.entity.ShiTuType;
import com.draretia.haipi.home.Select3DModelActivity;
import com.draretia.haipi.huiyan.view.NewShiTuiCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each tier lists the categories it recognises; a category opens the camera, or the 3D models for the top tier. */
@RunWith(RobolectricTestRunner.class)
public class ShituCategoryTest {
    /** Logs in and opens the category screen of the tier, as an authorised tier would; waits for its list. */
    static Activity categories(ShiTuType type) {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        Activity screen = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), NewShiTuiCategoryActivity.class).putExtra("type", type));
        // The list fills after the screen starts, so callers get the screen only once it has rows
        // and can read counts without racing the load.
        TestSupport.waitFor(() -> list(screen).getCount() > 0);
        return screen;
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    private static String name(Activity screen, int i) {
        return ((ShiTuCategory) list(screen).getAdapter().getItem(i)).getCategoryName();
    }

    @Test
    public void tierCategoriesOpenTheCameraOrTheModels() {
        Activity basic = categories(ShiTuType.BASIC);
        assertEquals(2, list(basic).getCount());
        assertEquals("女装T恤", name(basic, 0));
        assertEquals("男士衬衫", name(basic, 1));
        // Position 1 is 男士衬衫, the second row, whose id the camera intent must carry as 50102 along
        // with the BASIC tier.
        list(basic).performItemClick(null, 1, 1);
        Intent camera = TestSupport.next(basic);
        assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(ShiTuType.BASIC, camera.getSerializableExtra("type"));
        assertEquals("50102", camera.getStringExtra("categoryID"));

        Activity elegant = categories(ShiTuType.ELEGANT);
        assertEquals(4, list(elegant).getCount());
        assertEquals("水杯", name(elegant, 3));
        // Row 3 of the four elegant categories, 水杯, goes to Select3DModelActivity instead of the
        // camera, still carrying its category id.
        list(elegant).performItemClick(null, 3, 3);
        Intent models = TestSupport.next(elegant);
        assertEquals(Select3DModelActivity.class.getName(), models.getComponent().getClassName());
        assertEquals("50301", models.getStringExtra("categoryID"));
    }
}
