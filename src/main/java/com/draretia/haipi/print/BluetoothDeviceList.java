/*
 * Builds its view in code: the paired Bluetooth devices are read into two parallel lists,
 * "name\naddress" labels for the ListView and bare addresses, and a tap returns the address at the
 * same position under "address" with RESULT_OK. With no adapter, or when reading the paired set
 * throws SecurityException, the lists stay empty and the empty text shows.
 */
package com.draretia.haipi.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择打印机: lists the paired Bluetooth devices; the chosen one's address goes back under
 * "address" with RESULT_OK.
 */
public class BluetoothDeviceList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择打印机");
        // Final because the click listener reads it; entry i matches row i of names.
        final List<String> addresses = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            try {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    names.add(device.getName() + "\n" + device.getAddress());
                    addresses.add(device.getAddress());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有已配对的设备");
        empty.setGravity(Gravity.CENTER);
        // Both children fill the parent, but setEmptyView hides whichever of list and text is not
        // needed, so only one takes the space.
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes addresses directly because both lists were filled in the same
                // order.
                intent.putExtra("address", addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setContentView(root);
    }
}
