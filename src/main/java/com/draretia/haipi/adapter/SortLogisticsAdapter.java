/*
 * Shows logistics companies in list order, with the letter header only on the first row of each
 * letter, so the list must already be sorted for each letter to appear once. Sections are plain
 * character codes that the SectionIndexer methods map to and from rows. getSections returns null,
 * so no section labels are offered.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.contacts.ContactSortModel;

import java.util.List;

/**
 * 物流公司按首字母分组的列表；每组第一行显示字母。点公司名回调 OnNameClickListener。
 */
public class SortLogisticsAdapter extends BaseAdapter implements SectionIndexer {
    private List<ContactSortModel> list;
    private LayoutInflater inflater;
    private OnNameClickListener onNameClickListener;

    public interface OnNameClickListener {
        void onNameClick(ContactSortModel model);
    }

    public SortLogisticsAdapter(Context context, List<ContactSortModel> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setOnNameClickListener(OnNameClickListener onNameClickListener) {
        this.onNameClickListener = onNameClickListener;
    }

    public void updateListView(List<ContactSortModel> list) {
        // Swaps in the whole new list reference and redraws; the old list is no longer read.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_sort_logistics, null);
            holder.tvLetter = (TextView) view.findViewById(R.id.tv_catagory);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ContactSortModel item = list.get(position);
        // A row shows its header when it is the first row of its section. Example: sort letters A,
        // A, B give sections 65, 65, 66, so rows 0 and 2 show a header and row 1 does not. A null
        // letter gives -1, which no row matches, so its header stays hidden.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(item.getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(item.getCompanyName());
        // The listener is set on each bind so it reports the model now bound to the recycled row,
        // not one from an earlier position.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNameClickListener != null)
                    onNameClickListener.onNameClick(item);
            }
        });
        return view;
    }

    /**
     * The row's sort letter, or -1 while the list is still being indexed (the screen shows the
     * companies before their letters are set).
     */
    @Override
    public int getSectionForPosition(int position) {
        String sortStr = list.get(position).getSortLetters();
        // The section is the char code of the first character, e.g. "B" gives 66.
        return sortStr == null ? -1 : sortStr.charAt(0);
    }

    /**
     * First row whose sort letter starts with the given character, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // The stored letter is upper-cased before comparing. The scan is linear, so each call
            // can cost a full pass over the list.
            if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
