/*
 * Tests the order hub reached from the home tab, through static helpers that OrderPayTest also
 * calls. storeOrders switches the hub to 门店订单 and waits for rows, while filter, choose and rowView
 * drive the state popup, a row's option spinner and row views built from the adapter. The tests
 * check that search opens only after that switch and that pages of 20 come newest first. They also
 * check that state and date filters narrow the rows and that 取消订单 removes a pending order and is
 * then refused. Last, search must find orders by number and by customer name.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.OrderManage;
import com.draretia.haipi.home.SearchOrderNumActvity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order hub, the store orders by page, state and date, cancelling a pending order, the search. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * The hub and the search screen both keep their rows in R.id.can_content_view, so list and row
     * serve both screens.
     */
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.can_content_view);
    }

    static OrderManage row(Activity screen, int i) {
        return (OrderManage) list(screen).getAdapter().getItem(i);
    }

    /** Opens 订单管理 from the home tab and switches the hub to 门店订单; waits for the first page. */
    static Activity storeOrders() {
        Activity hub = TestSupport.home(R.id.btn_orderMange);
        // The first entry of the cb_type popup is 门店订单; the wait after it checks for a null list
        // as well as an empty one.
        hub.findViewById(R.id.cb_type).performClick();
        ((ListView) TestSupport.popup().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> list(hub) != null && list(hub).getCount() > 0);
        return hub;
    }

    /** Picks a state in the 交易状态 popup; waits for the reloaded list. */
    static void filter(Activity hub, int state) {
        hub.findViewById(R.id.cb_orderType).performClick();
        View popup = TestSupport.popup();
        // The state is passed as a CheckBox id in the popup; it is clicked only when unchecked,
        // because clicking a checked box would clear it.
        CheckBox box = popup.findViewById(state);
        if (!box.isChecked()) {
            box.performClick();
        }
        popup.findViewById(R.id.btn_confirm).performClick();
        // Only a non-empty list ends this wait, so a state with no orders never satisfies it.
        TestSupport.waitFor(() -> list(hub).getCount() > 0);
    }

    /** Picks an option in the 订单选项 spinner of a row view. */
    static void choose(View row, String option) {
        Spinner spinner = row.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (option.equals(spinner.getAdapter().getItem(i))) {
                // Calls the listener directly with the matching index, so the option takes effect
                // even if the spinner already shows it.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        // A missing option fails loudly instead of letting the test go on without acting.
        throw new AssertionError(option + " not offered");
    }

    static View rowView(Activity screen, int i) {
        // Asks the adapter for row i with no view to reuse, which lets a test click its controls
        // without laying out the list.
        return list(screen).getAdapter().getView(i, null, list(screen));
    }

    @Test
    public void hubSearchesStoreOrdersOnly() {
        Activity hub = TestSupport.home(R.id.btn_orderMange);
        hub.findViewById(R.id.btn_search).performClick();
        // Before the hub is switched to store orders, tapping search must start no activity.
        assertNull(TestSupport.next(hub));
        hub.findViewById(R.id.cb_type).performClick();
        ((ListView) TestSupport.popup().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> list(hub) != null && list(hub).getCount() > 0);
        assertEquals("门店订单", ((TextView) hub.findViewById(R.id.cb_type)).getText().toString());
        assertEquals(SearchOrderNumActvity.class, TestSupport.open(hub, R.id.btn_search).getClass());
    }

    @Test
    public void pagesAndFiltersByStateAndDate() {
        Activity hub = storeOrders();
        // The first page holds exactly 20 orders, and loading more must add some.
        assertEquals(20, list(hub).getCount());
        ((CanRefreshLayout) hub.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(hub).getCount() > 20);
        for (int i = 1; i < list(hub).getCount(); i++) {
            // Compares order date texts as strings, which sorts by date only for a form like the
            // yyyy-MM-dd used below.
            assertTrue(row(hub, i - 1).getOrderDateText().compareTo(row(hub, i).getOrderDateText()) >= 0);
        }

        filter(hub, R.id.cb_daiZhifu);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertEquals(1, row(hub, i).getPayStatus());
        }
        filter(hub, R.id.cb_orderCancel);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertEquals(4, row(hub, i).getPayStatus());
        }
        // Resets to all states so the date filter that follows is not narrowed by the
        // cancelled-state filter.
        filter(hub, R.id.cb_orderTypeAll);

        // up to yesterday: the orders other tests make today stay out
        LocalDate from = LocalDate.now().minusDays(3), to = LocalDate.now().minusDays(1);
        hub.findViewById(R.id.cb_timeScreen).performClick();
        View dates = TestSupport.popup();
        date(dates, R.id.btn_startTime, from);
        date(dates, R.id.btn_endTime, to);
        dates.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> list(hub).getCount() > 0);
        // Fewer than 20 rows shows the date range really cut the list down.
        assertTrue(list(hub).getCount() < 20);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertTrue(row(hub, i).getOrderDateText().compareTo(from.toString()) >= 0);
            // The end day counts in full: a text such as one dated on to, with any time after it,
            // still sorts before the string of the next day.
            assertTrue(row(hub, i).getOrderDateText().compareTo(to.plusDays(1).toString()) < 0);
        }
    }

    /** Picks the day in the date dialog behind the time popup's button. */
    private static void date(View dates, int button, LocalDate day) {
        dates.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run from zero, so LocalDate's 1 to 12 month is lowered by one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView shown = dates.findViewById(button);
        // Waits until the popup's button shows the picked day in ISO form, proving the pick
        // reached the popup.
        TestSupport.waitFor(() -> day.toString().equals(shown.getText().toString()));
    }

    @Test
    public void cancelsOnlyAPendingOrder() {
        Activity hub = storeOrders();
        filter(hub, R.id.cb_daiZhifu);
        OrderManage pending = row(hub, 0);
        View pendingRow = rowView(hub, 0);
        choose(pendingRow, "取消订单");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must name the pending row read before, so the cancel targets that order.
        assertEquals("订单号：" + pending.getId(), ((TextView) dialog.findViewById(R.id.tv_orderNum)).getText().toString());
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_yes).performClick();
        TestSupport.waitFor(() -> "订单取消成功".equals(TestSupport.toast()));
        TestSupport.waitFor(() -> list(hub).getCount() > 0);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertNotEquals(pending.getId(), row(hub, i).getId());
        }

        // Reuses the old view of the now-cancelled order; its option still opens the dialog, but
        // confirming must give the only-pending message.
        choose(pendingRow, "取消订单");
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("只有待支付的订单可以操作", TestSupport.toast());

        filter(hub, R.id.cb_paySuccess);
        // A paid order's row hides its whole options spinner.
        assertEquals(View.GONE, rowView(hub, 0).findViewById(R.id.spinnerlayout).getVisibility());
    }

    @Test
    public void searchesByNumberAndByCustomer() {
        Activity hub = storeOrders();
        OrderManage first = row(hub, 0);
        Activity search = TestSupport.open(hub, R.id.btn_search);
        EditText text = search.findViewById(R.id.et_orderNum);
        text.setText(first.getId());
        // btn_quXiao starts the search; searching the first order's id must find just that order.
        search.findViewById(R.id.btn_quXiao).performClick();
        TestSupport.waitFor(() -> list(search).getCount() > 0);
        assertEquals(1, list(search).getCount());
        assertEquals(first.getId(), row(search, 0).getId());

        ((Spinner) search.findViewById(R.id.spinner)).setSelection(1);
        text.setText("李氏鞋行");
        search.findViewById(R.id.btn_quXiao).performClick();
        TestSupport.waitFor(() -> list(search).getCount() > 0);
        for (int i = 0; i < list(search).getCount(); i++) {
            assertEquals("李氏鞋行", row(search, i).getCustomerName());
        }
        text.setText("无此客户");
        ShadowToast.reset();
        search.findViewById(R.id.btn_quXiao).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("该客户暂无订单", TestSupport.toast());
        // A name with no orders must give the toast and leave the result list empty.
        assertEquals(0, list(search).getCount());
    }
}
