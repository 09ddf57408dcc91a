/*
 * Logs in and opens the business notifications from the main screen's iv_noti icon, then waits for
 * three messages. It opens the second message's detail and checks its title and content. The list
 * screen is then run through a stop and restart, and the test expects the opened message's unread
 * marker gone while the first message's marker stays visible.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.haipi.entity.NotiType;
import com.draretia.haipi.mine.BusinessNotiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The business notifications the server keeps, and a message's detail, which marks it read. */
@RunWith(RobolectricTestRunner.class)
public class BusinessNotiTest {
    /**
     * Builds a fresh row view from the adapter for that row and answers the visibility of its
     * tv_readStatus marker. This does not depend on the ListView having laid out children.
     */
    private static int readStatus(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tv_readStatus).getVisibility();
    }

    @Test
    public void listAndDetail() {
        TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_noti).performClick();
        Intent open = TestSupport.next(main);
        ActivityController<BusinessNotiActivity> screen = Robolectric.buildActivity(BusinessNotiActivity.class, open).setup();
        ListView list = screen.get().findViewById(R.id.can_content_view);
        // The messages arrive asynchronously, so the test waits for the adapter to hold all three
        // before reading row 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        NotiType message = (NotiType) list.getAdapter().getItem(1);
        assertEquals("订单待发货", message.getTitle());
        assertEquals(View.VISIBLE, readStatus(list, 1));

        // Position and id are both 1, which fires the list's item-click listener for the second
        // message.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity detail = TestSupport.start(TestSupport.next(screen.get()));
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_content) != null);
        assertEquals(message.getTitle(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(message.getContent(), ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());

        // Runs the list screen through pause, stop, restart, start and resume, as returning from
        // the detail would. The wait below expects the list to be refreshed after this.
        screen.pause().stop().restart().start().resume();
        // A count of 3 alone could match the stale list. Row 1's marker turning GONE is what shows
        // the refreshed read state.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && readStatus(list, 1) == View.GONE);
        assertEquals(View.VISIBLE, readStatus(list, 0));
    }
}
