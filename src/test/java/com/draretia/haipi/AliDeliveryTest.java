/*
 * Drives the seller's shipping flow for 1688 orders under Robolectric. A 待发货 row on the order hub
 * opens the item screen, and chooseAll ticks every item and returns the method screen's intent.
 * The method screen then ships either through a picked logistics company with a scanned waybill or
 * without logistics. Each child screen's result is handed back by hand with receiveResult, so the
 * caller reacts to the result code the child set, and every closing screen is checked for
 * finishing. track reopens a shipped order's logistics screen, and waitForCode checks that the
 * delivery QR code has been drawn.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draretia.haipi.contacts.ContactSortModel;
import com.draretia.haipi.entity.AliOrder;
import com.draretia.haipi.entity.LogisticsSteps;
import com.draretia.haipi.entity.NativeLogistics;
import com.draretia.haipi.entity.ProductItem;
import com.draretia.haipi.home.DeliveryMethodActivity;
import com.draretia.haipi.home.GoodsCodeActivity;
import com.draretia.haipi.home.SelectLogisticsCompanyActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shipping a 1688 order by a logistics company or without logistics, its tracking and delivery QR code. */
@RunWith(RobolectricTestRunner.class)
public class AliDeliveryTest {
    /** Waits for the item screen's groups; ticks 全选 and goes on to the method screen (started for its result). */
    static Intent chooseAll(Activity delivery) {
        ExpandableListView items = delivery.findViewById(R.id.listView);
        // The adapter is checked for null before getGroupCount, and at least one group must exist
        // before 全选 is ticked, so the selection covers loaded items.
        TestSupport.waitFor(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() > 0);
        delivery.findViewById(R.id.cb_all).performClick();
        delivery.findViewById(R.id.tv_next_delivery).performClick();
        // The method screen is only requested here, not started; the caller keeps this intent so
        // it can start the screen and later pass that screen's result back with the same intent.
        return TestSupport.next(delivery);
    }

    static void waitForCode(Activity code) {
        // Only a BitmapDrawable counts as ready; no drawable, or a drawable of any other type,
        // keeps the condition false.
        TestSupport.waitFor(() -> ((ImageView) code.findViewById(R.id.img_code)).getDrawable() instanceof BitmapDrawable);
    }

    /** Opens 查看物流 of the listed order; waits for its waybills. */
    static Activity track(Activity hub, String id) {
        // The order must be among the rows loaded under the hub's current filter, because find
        // gives -1 when no loaded row has this id.
        int i = AliOrderListTest.find(hub, o -> o.getBaseInfo().getId().equals(id));
        Activity logistics = TestSupport.start(AliOrderListTest.tap(hub, i, R.id.tv_right_button));
        // The logistics name text stays empty until the waybills have loaded, so a non-empty name
        // marks the screen as ready to read.
        TestSupport.waitFor(() -> OrderPayTest.text(logistics, R.id.tv_logistics_name).length() > 0);
        return logistics;
    }

    @Test
    public void shipsByALogisticsCompanyWithAWaybill() {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_daifahuo);
        // The receiver's province must be set because the location line checked below joins
        // province, city, area and address.
        int i = AliOrderListTest.find(hub, o -> !o.getNativeLogistics().getProvince().isEmpty());
        AliOrder order = AliOrderListTest.row(hub, i);
        Activity delivery = TestSupport.start(AliOrderListTest.tap(hub, i, R.id.tv_right_button));
        ExpandableListView items = delivery.findViewById(R.id.listView);
        // The same wait as in chooseAll is repeated here because the buyer name and the
        // empty-selection toast are checked before anything is ticked.
        TestSupport.waitFor(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(order.getBaseInfo().getBuyerContact().getImInPlatform(), OrderPayTest.text(delivery, R.id.tv_company_name));
        // With no item ticked, 下一步 only shows the toast 请选择需要发货的商品 and does not move on.
        assertEquals("请选择需要发货的商品", TestSupport.tap(delivery, R.id.tv_next_delivery));

        Intent toMethod = chooseAll(delivery);
        // Kinds are counted as distinct product IDs and pieces as item rows. For example, items
        // with IDs A, A and B give 共2种3件.
        Set<String> products = new HashSet<>();
        for (ProductItem item : order.getProductItems()) {
            products.add(item.getProductID());
        }
        assertEquals("共" + products.size() + "种" + order.getProductItems().size() + "件", OrderPayTest.text(delivery, R.id.tv_select_count));
        assertEquals(DeliveryMethodActivity.class.getName(), toMethod.getComponent().getClassName());
        Activity method = TestSupport.start(toMethod);
        NativeLogistics to = order.getNativeLogistics();
        assertEquals(to.getProvince() + to.getCity() + to.getArea() + to.getAddress(), OrderPayTest.text(method, R.id.tv_location));
        // Confirming before a company is chosen shows the toast 请选择物流公司 instead of shipping.
        assertEquals("请选择物流公司", TestSupport.tap(method, R.id.tv_confirm_delivery));

        method.findViewById(R.id.fl_logistics_company).performClick();
        Intent toCompanies = TestSupport.next(method);
        Activity companies = TestSupport.start(toCompanies);
        ListView names = companies.findViewById(R.id.lv);
        TestSupport.waitFor(() -> names.getAdapter().getCount() > 1);
        // Typing the latin letters "zhong" must narrow the company list to the single entry 中通快递.
        TestSupport.type(companies, R.id.et_search, "zhong");
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("中通快递", ((ContactSortModel) names.getAdapter().getItem(0)).getCompanyName());
        names.getAdapter().getView(0, null, names).findViewById(R.id.tv_name).performClick();
        // The company screen's result code and intent are fed back to the method screen under the
        // intent that started it, which is what fills tv_logistics_company.
        shadowOf(method).receiveResult(toCompanies, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals("中通快递", OrderPayTest.text(method, R.id.tv_logistics_company));
        // The waybill arrives through the scan button img_saoyisao, and the field must then hold
        // exactly the scanned text.
        TestSupport.scan(method, R.id.img_saoyisao, "ZT7700112233");
        assertEquals("ZT7700112233", ((EditText) method.findViewById(R.id.ed_waybill_number)).getText().toString());
        assertEquals("发货成功", TestSupport.tap(method, R.id.tv_confirm_delivery));
        TestSupport.waitFor(method::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        // Passing RESULT_OK back to the item screen makes it finish as well, so the whole shipping
        // chain closes.
        shadowOf(delivery).receiveResult(toMethod, shadowOf(method).getResultCode(), shadowOf(method).getResultIntent());
        assertTrue(delivery.isFinishing());

        // Once shipped, the order is listed under 待收货, where track finds it by id and shows the
        // chosen company and waybill.
        OrderListTest.filter(hub, R.id.cb_daishouhuo);
        Activity logistics = track(hub, order.getBaseInfo().getId());
        assertEquals("中通快递", OrderPayTest.text(logistics, R.id.tv_logistics_name));
        assertEquals("ZT7700112233", OrderPayTest.text(logistics, R.id.tv_waybill_number));
    }

    @Test
    public void shipsTheCheckoutsOrderWithoutLogistics() {
        Activity cart = CheckoutTest.cartWith("秋款23", 2);
        CheckoutTest.picked(cart, R.id.layout1, 101, CheckoutTest.client("吴记商行"));
        CheckoutTest.settle(cart);
        View pay = TestSupport.popup();
        ((Spinner) pay.findViewById(R.id.deliverWaySpinner)).setSelection(1);
        pay.findViewById(R.id.btn_popupConfirm).performClick();
        // A lambda cannot assign a local variable, so the started intent is caught in a
        // one-element array while the wait condition checks next.
        Intent[] done = new Intent[1];
        TestSupport.waitFor(() -> (done[0] = TestSupport.next(cart)) != null);
        Activity result = TestSupport.start(done[0]);
        TextView ship = result.findViewById(R.id.tv_delivery);
        // The first tap must turn the label into 发货, and only the second tap starts the item
        // screen.
        ship.performClick();
        TestSupport.waitFor(() -> "发货".equals(ship.getText().toString()));
        ship.performClick();
        Activity delivery = TestSupport.start(TestSupport.next(result));
        Intent toMethod = chooseAll(delivery);
        assertEquals("吴记商行", OrderPayTest.text(delivery, R.id.tv_company_name));
        // The checkout order contains a single item row of one product, hence 共1种1件.
        assertEquals("共1种1件", OrderPayTest.text(delivery, R.id.tv_select_count));

        Activity method = TestSupport.start(toMethod);
        ((Spinner) method.findViewById(R.id.sp_delivery_method)).setSelection(1);
        TestSupport.waitFor(() -> method.findViewById(R.id.ll_no_delivery).getVisibility() == View.VISIBLE);
        assertEquals("发货成功", TestSupport.tap(method, R.id.tv_confirm_delivery));
        // Shipping without logistics starts GoodsCodeActivity from the method screen and still
        // sets RESULT_OK on it.
        Intent toCode = TestSupport.next(method);
        assertEquals(GoodsCodeActivity.class.getName(), toCode.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        waitForCode(TestSupport.start(toCode));
    }

    @Test
    public void tracksWaybillsAndShowsTheDeliveryCode() {
        Activity hub = AliOrderListTest.aliOrders();
        OrderListTest.filter(hub, R.id.cb_daishouhuo);
        // The order to follow is picked by its buyer login id among the 待收货 rows.
        AliOrder carried = AliOrderListTest.row(hub, AliOrderListTest.find(hub, o -> "xinyue2018".equals(o.getBaseInfo().getBuyerLoginId())));
        Activity logistics = track(hub, carried.getBaseInfo().getId());
        assertTrue(OrderPayTest.text(logistics, R.id.tv_waybill_number).length() > 0);
        assertEquals(carried.getNativeLogistics().getMobile(), OrderPayTest.text(logistics, R.id.tv_phone));
        ListView steps = logistics.findViewById(R.id.lv_logistics_information);
        NativeLogistics to = carried.getNativeLogistics();
        // Adapter position 0 is a header that shows the delivery address, so the logistics steps
        // start at position 1.
        View header = steps.getAdapter().getView(0, null, steps);
        assertEquals(to.getProvince() + to.getCity() + to.getArea() + to.getAddress(), ((TextView) header.findViewById(R.id.tv_delivery_address)).getText().toString());
        assertTrue(steps.getAdapter().getCount() > 2);
        // Starting at 2 compares each step with the one before it from position 1 onward. Accept
        // times are compared as strings and must never increase, so the newest step comes first.
        for (int i = 2; i < steps.getAdapter().getCount(); i++) {
            assertTrue(((LogisticsSteps) steps.getAdapter().getItem(i - 1)).getAcceptTime().compareTo(((LogisticsSteps) steps.getAdapter().getItem(i)).getAcceptTime()) >= 0);
        }
        // The last step, which is the oldest, must be the seller's shipping remark.
        assertTrue(((LogisticsSteps) steps.getAdapter().getItem(steps.getAdapter().getCount() - 1)).getRemark().startsWith("卖家已发货"));
        View banner = logistics.findViewById(R.id.cb_bottom);
        // The banner's pages are filled after the screen opens, so the test waits until a
        // tv_introduction view exists.
        TestSupport.waitFor(() -> banner.findViewById(R.id.tv_introduction) != null);
        ProductItem shipped = carried.getProductItems().get(0);
        // Quantities of every item that shares the first item's name are summed. For example, two
        // such items with 3 and 2 give 5, and tv_count must start with "5".
        int quantity = 0;
        for (ProductItem item : carried.getProductItems()) {
            quantity += item.getName().equals(shipped.getName()) ? item.getQuantity() : 0;
        }
        // The page is taken as the parent of the first tv_introduction found, so both the name and
        // the count are read from the same banner page.
        View page = (View) banner.findViewById(R.id.tv_introduction).getParent();
        assertEquals(shipped.getName(), ((TextView) page.findViewById(R.id.tv_introduction)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_count)).getText().toString().startsWith(quantity + ""));

        String handed = AliOrderListTest.row(hub, AliOrderListTest.find(hub, o -> "jiayi_home".equals(o.getBaseInfo().getBuyerLoginId()))).getBaseInfo().getId();
        // This buyer's order shows 无需物流, and its delivery-code button appears only after loading,
        // hence the wait.
        Activity noLogistics = track(hub, handed);
        assertEquals("无需物流", OrderPayTest.text(noLogistics, R.id.tv_logistics_name));
        TestSupport.waitFor(() -> noLogistics.findViewById(R.id.tv_delivery_code).getVisibility() == View.VISIBLE);
        Activity code = TestSupport.open(noLogistics, R.id.tv_delivery_code);
        waitForCode(code);
        // tv_finish on the code screen finishes both that screen and the logistics screen beneath
        // it.
        code.findViewById(R.id.tv_finish).performClick();
        assertTrue(code.isFinishing() && noLogistics.isFinishing());
    }
}
