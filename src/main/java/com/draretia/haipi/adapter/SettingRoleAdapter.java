/*
 * Shows RootBean entries as checkbox rows in a RecyclerView, each with text from getResName() and
 * checked state from isCheck(). A row tap goes through onClick, which takes the position from the
 * row tag. A checkbox change uses the position captured at bind. Both report that position to the
 * RecyclerViewOnItemClickListener. The adapter holds its own list, but the RootBean objects in it
 * are the caller's, so whatever the listener changes on them is what the next bind shows.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.RootBean;

import java.util.ArrayList;
import java.util.List;

public class SettingRoleAdapter extends
        RecyclerView.Adapter<SettingRoleAdapter.MyViewHolder> implements
        View.OnClickListener {

    private List<RootBean> listData;
    private Context context;
    /**
     * Null until setRecyclerViewOnItemClickListener is called; until then neither tap path does
     * anything.
     */
    public RecyclerViewOnItemClickListener onItemClickListener;
    public SettingRoleAdapter(Context context,List<RootBean> data){
        this.context = context;
        // Copying into a new list means later adds or removals in the caller's list do not reach
        // this adapter.
        listData = new ArrayList<>();
        listData.addAll(data);
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            onItemClickListener.onItemClickListener((Integer) v.getTag());
            // The listener flips the shared RootBean; redraw the row so its box shows what save() sends.
            notifyItemChanged((Integer) v.getTag());
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.role_item_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        // This one adapter is the click listener for every row; rows are told apart by their
        // position tag.
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.checkbox.setText(listData.get(position).getResName());
        holder.root.setTag(position);

        // Clearing the listener first keeps setChecked from firing the callback left from this
        // holder's previous binding.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(listData.get(position).isCheck());
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    //define interface
    public static interface RecyclerViewOnItemClickListener {
        void onItemClickListener(int pos);
    }

    public void setRecyclerViewOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkbox;
        View root;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // setCompoundDrawables needs bounds already set; these fix the left drawable at 25 by
            // 25 pixels.
            Drawable drawable=context.getResources().getDrawable(R.drawable.checkbox_bg_shangxiajia);
            drawable.setBounds(0, 0, 25, 25);
            checkbox.setCompoundDrawables(drawable,null,null,null);
            root = itemView.findViewById(R.id.ll_root);
        }
    }
}
