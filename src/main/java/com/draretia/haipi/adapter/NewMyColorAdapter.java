/*
 * Shows NewColorAll entries as checkboxes labelled by color and reports the chosen entry's index
 * to an optional CbCheckChangeListener. Checking a box makes its entry the only checked one in the
 * list, then redraws. Tapping a checked box does not leave it unchecked, because the model flag
 * stays true and the redraw checks it again. The box's row position travels in its tag, which is
 * refreshed on every getView.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.NewColorAll;

import java.util.ArrayList;
import java.util.List;

public class NewMyColorAdapter extends BaseAdapter {
    private List<NewColorAll> list = new ArrayList<NewColorAll>();
    private LayoutInflater inflater;
    private CbCheckChangeListener cbCheckChangeListener;

    public NewMyColorAdapter(Context context, List<NewColorAll> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewColorAll getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_place_order_color, null);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            // Attached once per inflated view; the row it acts on is read from the checkbox tag on
            // each event, not captured here.
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                private int index;

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    index = (Integer) buttonView.getTag();
                    if (isChecked) {
                        // Single selection: for index 2 in a list of 4, entries 0, 1 and 3 are set
                        // unchecked and entry 2 checked, whatever their previous flags.
                        for (int i = 0; i < list.size(); i++) {
                            if (index == i) {
                                list.get(i).setCheck(true);
                            } else {
                                list.get(i).setCheck(false);
                            }
                        }
                        notifyDataSetChanged();
                        if (cbCheckChangeListener != null) {
                            cbCheckChangeListener.onCbCheckChangeListener(index);
                        }
                    } else {
                        // A user uncheck of a checked entry re-affirms its flag and redraws, so
                        // setChecked restores the tick and the listener is told the same index
                        // again. An uncheck of an entry already false, such as one caused by
                        // recycling, does nothing.
                        if (list.get(index).isCheck()) {
                            list.get(index).setCheck(true);
                            notifyDataSetChanged();
                            if (cbCheckChangeListener != null) {
                                cbCheckChangeListener.onCbCheckChangeListener(index);
                            }
                        }

                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag must be set before setChecked, because setChecked fires the listener when the
        // state changes, and the listener reads the tag to find the row.
        holder.cb.setTag(position);
        NewColorAll n = list.get(position);
        holder.cb.setText(n.getColor());
        holder.cb.setChecked(n.isCheck());
        return convertView;
    }

    class ViewHolder {
        private CheckBox cb;
    }

    public interface CbCheckChangeListener {
        void onCbCheckChangeListener(int index);
    }

    public void setCbCheckChangeListener(CbCheckChangeListener cbCheckChangeListener) {
        this.cbCheckChangeListener = cbCheckChangeListener;
    }
}
