/*
 * Checks the hub's 1688 order list and holds helpers that the other 1688 tests share. list, row
 * and rowView read the hub's ListView adapter; find locates a loaded row by predicate; tap clicks
 * a row button and returns the intent it started; button reads a row button's text. The tests
 * cover paging by load-more in newest-first order, state filters with each row's buttons, a date
 * filter set through the picker popup, the screen each row action starts, and the detail screen's
 * grouping of items by product.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.home.AliOrderDetail1688Activity;
import com.draretia.haipi.home.BatchRateOrderActivity;
import com.draretia.haipi.home.CancelOrderActivity;
import com.draretia.haipi.home.ChangePriceActivity;
import com.draretia.haipi.home.DeliveryActivity;
import com.draretia.haipi.home.NewCheckLogisticsActivity;
import com.draretia.haipi.util.CommonUtils;
import com.draretia.haipi.util.TimeUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The 1688 orders of the order hub by page, state and date, each row's actions, an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class AliOrderListTest {
    static ListView list(Activity hub) {
        // The result is null until the hub's layout holds this view, which is why aliOrders checks
        // for null before counting rows.
        return hub.findViewById(R.id.can_content_view);
    }

    static AliOrder row(Activity hub, int i) {
        return (AliOrder) list(hub).getAdapter().getItem(i);
    }

    static View rowView(Activity hub, int i) {
        // No convertView is passed, so each call builds a fresh row view from the current adapter
        // item, and clicks on it act on that item.
        return list(hub).getAdapter().getView(i, null, list(hub));
    }

    /** Opens 订单管理 from the home tab, which shows the 1688 orders first; waits for the first page. */
    static Activity aliOrders() {
        Activity hub = TestSupport.home(R.id.btn_orderMange);
        TestSupport.waitFor(() -> list(hub) != null && list(hub).getCount() > 0);
        return hub;
    }

    /** The first loaded row the order matches, or -1. */
    static int find(Activity hub, Predicate<AliOrder> which) {
        for (int i = 0; i < list(hub).getCount(); i++) {
            if (which.test(row(hub, i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row's button; answers the screen it started, not yet opened. */
    static Intent tap(Activity hub, int i, int button) {
        rowView(hub, i).findViewById(button).performClick();
        return TestSupport.next(hub);
    }

    static String button(Activity hub, int i, int button) {
        TextView view = rowView(hub, i).findViewById(button);
        // A button that is not VISIBLE reads as "", so tests can assert that a button is hidden
        // with a plain string comparison.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static LocalDate day(AliOrder order) {
        // createTime holds epoch milliseconds as a string, and it is turned into a calendar day in
        // the system's default zone.
        return LocalDate.ofInstant(Instant.ofEpochMilli(Long.parseLong(order.getBaseInfo().getCreateTime())), ZoneId.systemDefault());
    }

    @Test
    public void pagesAndFiltersByStateAndDate() {
        Activity hub = aliOrders();
        // The first page holds 10 rows, and autoLoadMore must then add more.
        assertEquals(10, list(hub).getCount());
        ((CanRefreshLayout) hub.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(hub).getCount() > 10);
        for (int i = 1; i < list(hub).getCount(); i++) {
            // Create times never increase down the list, and this check spans the boundary between
            // the two loaded pages.
            assertTrue(Long.parseLong(row(hub, i - 1).getBaseInfo().getCreateTime()) >= Long.parseLong(row(hub, i).getBaseInfo().getCreateTime()));
        }
        AliOrder first = row(hub, 0);
        assertEquals(TimeUtils.dateToStrLong(new Date(Long.parseLong(first.getBaseInfo().getCreateTime()))),
                ((TextView) rowView(hub, 0).findViewById(R.id.tv_date)).getText().toString());
        // The goods count counts item rows, not distinct products.
        assertEquals(first.getProductItems().size() + "种货品", ((TextView) rowView(hub, 0).findViewById(R.id.tv_huopingCount)).getText().toString());

        OrderListTest.filter(hub, R.id.cb_daifahuo);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertEquals("waitsellersend", row(hub, i).getBaseInfo().getStatus());
            assertEquals("发货", button(hub, i, R.id.tv_right_button));
            // A 待发货 row offers only 发货 on the right and hides its left button.
            assertEquals("", button(hub, i, R.id.tv_left_button));
        }
        OrderListTest.filter(hub, R.id.cb_daiPingjia);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertEquals("success", row(hub, i).getBaseInfo().getStatus());
            // The 待评价 filter shows only successful orders whose buyer rate status is 5.
            assertEquals(5, row(hub, i).getOrderRateInfo().getBuyerRateStatus());
        }
        // The state filter is reset to all, so the date range alone limits the rows checked next.
        OrderListTest.filter(hub, R.id.cb_all);

        LocalDate from = LocalDate.now().minusDays(5);
        hub.findViewById(R.id.cb_timeScreen).performClick();
        View dates = TestSupport.popup();
        dates.findViewById(R.id.btn_startTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so LocalDate's month is lowered by 1. For example,
        // month 3 becomes 2.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView start = dates.findViewById(R.id.btn_startTime);
        // The start button shows the picked day as LocalDate.toString gives it, in the yyyy-MM-dd
        // form.
        TestSupport.waitFor(() -> from.toString().equals(start.getText().toString()));
        dates.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> list(hub).getCount() > 0);
        // The date filter must leave fewer than 10 rows, none of them created before the start
        // day.
        assertTrue(list(hub).getCount() < 10);
        for (int i = 0; i < list(hub).getCount(); i++) {
            assertTrue(!day(row(hub, i)).isBefore(from));
        }
    }

    @Test
    public void rowActionsOpenTheirScreens() {
        Activity hub = aliOrders();
        ((CanRefreshLayout) hub.findViewById(R.id.refresh)).autoLoadMore();
        TestSupport.waitFor(() -> list(hub).getCount() > 10);
        int pay = find(hub, o -> "waitbuyerpay".equals(o.getBaseInfo().getStatus()));
        Intent close = tap(hub, pay, R.id.tv_left_button);
        assertEquals(CancelOrderActivity.class.getName(), close.getComponent().getClassName());
        // Closing passes the order id as the string extra ORDER_ID, while tracking passes the
        // whole order as the serializable extra ALI_ORDER.
        assertEquals(row(hub, pay).getBaseInfo().getId(), close.getStringExtra("ORDER_ID"));
        assertEquals(ChangePriceActivity.class.getName(), tap(hub, pay, R.id.tv_right_button).getComponent().getClassName());

        int send = find(hub, o -> "waitsellersend".equals(o.getBaseInfo().getStatus()));
        assertEquals(DeliveryActivity.class.getName(), tap(hub, send, R.id.tv_right_button).getComponent().getClassName());

        int receive = find(hub, o -> "waitbuyerreceive".equals(o.getBaseInfo().getStatus()));
        Intent track = tap(hub, receive, R.id.tv_right_button);
        assertEquals(NewCheckLogisticsActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(row(hub, receive).getBaseInfo().getId(), ((AliOrder) track.getSerializableExtra("ALI_ORDER")).getBaseInfo().getId());
        assertEquals("延长收货时间", button(hub, receive, R.id.tv_left_button));

        int rate = find(hub, o -> "success".equals(o.getBaseInfo().getStatus()) && o.getOrderRateInfo().getSellerRateStatus() == 5);
        assertEquals(BatchRateOrderActivity.class.getName(), tap(hub, rate, R.id.tv_left_button).getComponent().getClassName());
        int rated = find(hub, o -> "success".equals(o.getBaseInfo().getStatus()) && o.getOrderRateInfo().getSellerRateStatus() == 4);
        // A seller-rated order shows no 评价 and offers 查看物流 instead.
        assertEquals("", button(hub, rated, R.id.tv_left_button));
        assertEquals("查看物流", button(hub, rated, R.id.tv_right_button));

        // Clicking a row, with the same value for position and id, opens the detail screen with
        // the order id in the extra "id".
        list(hub).performItemClick(null, send, send);
        Intent detail = TestSupport.next(hub);
        assertEquals(AliOrderDetail1688Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(row(hub, send).getBaseInfo().getId(), detail.getStringExtra("id"));
    }

    @Test
    public void detailGroupsItemsByProduct() {
        Activity hub = aliOrders();
        // An order with exactly three item rows is picked from the first page.
        int i = find(hub, o -> o.getProductItems().size() == 3);
        AliOrder order = row(hub, i);
        list(hub).performItemClick(null, i, i);
        Activity detail = TestSupport.start(TestSupport.next(hub));
        ExpandableListView items = detail.findViewById(R.id.expandlv);
        TestSupport.waitFor(() -> items.getExpandableListAdapter().getGroupCount() > 0);

        assertEquals(order.getBaseInfo().getId(), OrderPayTest.text(detail, R.id.tv_orderNum));
        assertEquals(order.getBaseInfo().getBuyerLoginId(), OrderPayTest.text(detail, R.id.tv_account1688));
        // The order time on the detail screen must match the text shown in the list row.
        assertEquals(((TextView) rowView(hub, i).findViewById(R.id.tv_date)).getText().toString(), OrderPayTest.text(detail, R.id.tv_placeOrderTime));
        assertEquals("¥" + CommonUtils.formatAmount(order.getBaseInfo().getTotalAmount()), OrderPayTest.text(detail, R.id.tv_zongJinE));
        assertEquals("¥" + CommonUtils.formatAmount(order.getBaseInfo().getShippingFee()), OrderPayTest.text(detail, R.id.tv_yunfei));

        Set<String> products = new LinkedHashSet<>();
        for (ProductItem item : order.getProductItems()) {
            products.add(item.getProductID());
        }
        ExpandableListAdapter groups = items.getExpandableListAdapter();
        // There is one group for each distinct product ID.
        assertEquals(products.size(), groups.getGroupCount());
        int total = 0;
        for (int g = 0; g < groups.getGroupCount(); g++) {
            int count = 0;
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                // A group's 数量 sums its children's quantities. For example, children with 2 and 3
                // give 数量：5.
                count += ((ProductItem) groups.getChild(g, c)).getQuantity();
            }
            View group = groups.getGroupView(g, false, null, items);
            assertEquals("数量：" + count, ((TextView) group.findViewById(R.id.tv_count)).getText().toString());
            total += groups.getChildrenCount(g);
        }
        // The child counts add up to the item rows, so every item appears in exactly one group.
        assertEquals(order.getProductItems().size(), total);
        ProductItem first = (ProductItem) groups.getChild(0, 0);
        View child = groups.getChildView(0, 0, false, null, items);
        // tv_size shows the SKU value at index 1, so the first item must have at least two SKU
        // entries.
        assertEquals(first.getSkuInfos().get(1).getValue(), ((TextView) child.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("¥" + CommonUtils.formatAmount(first.getPrice()), ((TextView) child.findViewById(R.id.tv_price)).getText().toString());
    }
}
