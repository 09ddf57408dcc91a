/*
 * Drives label printing end to end against Robolectric's Bluetooth shadows. One bonded device is
 * registered. The goods screen's print-barcode mode picks an item and a print count, and the
 * device picker is built from the intent the goods screen starts. The picker's result is handed
 * back to the goods screen. Once 连接成功 is toasted, confirming again writes the label to the socket.
 * Its bytes are read back from the shadow's output sink and checked for the goods name, barcode
 * and count.
 */
package com.draretia.haipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draretia.haipi.entity.PosGoods;
import com.draretia.haipi.print.BluetoothDeviceList;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Labels go over Bluetooth to the printer picked from the bonded devices (Robolectric's Bluetooth shadows are the printer). */
@RunWith(RobolectricTestRunner.class)
public class GoodsPrintTest {
    @Test
    public void labelsAreWrittenToThePickedPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("GP-3120TU");
        // Making the printer the adapter's only bonded device is why the picker list later holds
        // exactly one row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        Activity screen = TestSupport.goodsManage();
        screen.findViewById(R.id.btn_printBarcode).performClick();
        GoodsBatchTest.tap(screen, "春款07");
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_printCount)).setText("99999999999");
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so the count is refused with a
        // toast and the dialog stays open.
        count.findViewById(R.id.btn_yes).performClick();
        assertEquals("请输入正确的数值", TestSupport.toast());
        assertTrue(count.isShowing());
        ((EditText) count.findViewById(R.id.et_printCount)).setText("2");
        count.findViewById(R.id.btn_yes).performClick();
        PosGoods goods = null;
        // The tapped item is taken to be the row the list marks as checked. If several rows are
        // checked the last one wins, and goods stays null if none is.
        for (int i = 0; i < GoodsListTest.list(screen).getCount(); i++) {
            if (GoodsListTest.row(screen, i).isCheck()) {
                goods = GoodsListTest.row(screen, i);
            }
        }
        assertTrue(goods.getName().endsWith("春款07"));

        screen.findViewById(R.id.btn_confirm).performClick();
        Intent[] started = new Intent[1];
        // The next started intent arrives asynchronously, so it is polled for and kept in a
        // one-slot array the lambda can write to.
        TestSupport.waitFor(() -> (started[0] = TestSupport.next(screen)) != null);
        Activity devices = Robolectric.buildActivity(BluetoothDeviceList.class, started[0]).setup().get();
        // The picker's list has no view id, so it is reached as the second child of the content
        // root's first child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Toasts are cleared so that the wait below can only be met by the toast raised after the
        // result is delivered.
        ShadowToast.reset();
        // Feeds the picker's result code and intent back to the goods screen as its activity
        // result, which leads to the connection toast.
        shadowOf(screen).receiveResult(started[0], shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        TestSupport.waitFor(() -> "连接成功".equals(TestSupport.toast()));

        screen.findViewById(R.id.btn_confirm).performClick();
        // Asking the shadow device for a socket with this UUID gives access to what the app wrote,
        // because the shadow socket's output sink is readable as an input stream.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        TestSupport.waitFor(() -> {
            try {
                return sent.available() > 0;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        // The bytes are decoded as GBK so that the Chinese goods name can be matched.
        String label = new String(bytes, "GBK");
        assertTrue(label, label.contains(goods.getName()) && label.contains(goods.getBarCode()) && label.contains("PRINT 2"));
    }
}
