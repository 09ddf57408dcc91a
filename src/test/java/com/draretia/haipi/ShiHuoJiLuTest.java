/*
 * Publishes a newly coded item, then opens the recognition history from the new home screen and
 * checks that its first row is that item, with tier 基础版, price ¥30.00 and today's date.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.huiyan.view.NewMainActivity;
import com.draretia.haipi.library.takepicture.Bimp;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recognition history on the new home screen lists the items published, newest first, with their tier. */
@RunWith(RobolectricTestRunner.class)
public class ShiHuoJiLuTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedItemComesFirstWithItsTier() throws Exception {
        // The stored provider roots and the static picked-image list are cleared first, so nothing
        // left by an earlier test reaches this publish.
        TestSupport.forgetFileProviderRoots();
        Bimp.drr.clear();
        String name = ShituPublishTest.publish(ShituPublishTest.newCode());
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Activity history = TestSupport.open(main, R.id.fl_shihuojilu);
        ListView rows = history.findViewById(R.id.can_content_view);
        TestSupport.waitFor(() -> rows.getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(name, text(row, R.id.tv_goodName));
        assertEquals("基础版", text(row, R.id.tv_version));
        assertEquals("¥30.00", text(row, R.id.tv_price));
        // The time text is expected to start with today's ISO date, e.g. "2024-05-01 10:00"
        // starting with "2024-05-01".
        assertTrue(text(row, R.id.tv_create_time).startsWith(LocalDate.now().toString()));
    }
}
