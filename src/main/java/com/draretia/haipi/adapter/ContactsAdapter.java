/*
 * Shows contacts grouped under letter headers, each row with a name, phone, a cycling department
 * icon, the name's last character, add or already-added buttons and an optional checkbox. Section
 * lookup uses the first character of each contact's sort letters, and a row shows its header only
 * when it is the first row of its section. setShow toggles the checkboxes on all rows and
 * updateListView swaps the backing list, and both redraw. getChecklist collects the contacts whose
 * check flag is set.
 */
package com.draretia.haipi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private List<Contacts> list;
	private boolean show;
	private View.OnClickListener listener;
	private View.OnClickListener cbListener;

  /**
   * The add and checkbox listeners are attached once per inflated view. Each view's tag carries
   * the Contacts it currently shows, so the listeners can read it.
   */
  public ContactsAdapter(Context mContext, List<Contacts> list,View.OnClickListener addListener,View.OnClickListener cbListener) {
    inflater = LayoutInflater.from(mContext);
    this.listener = addListener;
    this.cbListener = cbListener;
    this.list=list;
  }
  
  
  public List<Contacts> getChecklist() {
  	// A new list is built on each call, in list order, so changing it does not change the
  	// adapter's list.
  	List<Contacts> checkList = new ArrayList<Contacts>();
		for (int i = 0; i < list.size(); i++) {
			Contacts item = list.get(i);
			if(item.isCheck()){
				checkList.add(item);
			}
    }
	  return checkList;
  }
  
  public void setShow(boolean show) {
  	this.show = show;
  	notifyDataSetChanged();
  }

  public void updateListView(List<Contacts> list) {
    this.list = list;
	  notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return this.list.size();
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
  public View getView(int position, View view, ViewGroup arg2) {
    ViewHolder viewHolder;
    if (view == null) {
      viewHolder = new ViewHolder();
      view = inflater.inflate(R.layout.item_contacts, null);
      viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
      viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_catagory);
      viewHolder.tv_color = (TextView) view.findViewById(R.id.tv_color);
      viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
      viewHolder.btn_add = (TextView) view.findViewById(R.id.btn_add);
      viewHolder.btn_alreadyAdd = (TextView) view.findViewById(R.id.btn_alreadyAdd);
      viewHolder.cb = (CheckBox) view.findViewById(R.id.cb);
      viewHolder.iv = (ImageView) view.findViewById(R.id.iv);
      
      viewHolder.btn_add.setOnClickListener(listener);
      viewHolder.cb.setOnClickListener(cbListener);
      
      view.setTag(viewHolder);
    }else {
      viewHolder = (ViewHolder) view.getTag();
    }
    Contacts item = list.get(position);
    viewHolder.btn_add.setTag(item);
    viewHolder.cb.setTag(item);
    System.out.println("           sortLetters："+item.getSortLetters());
    // For sort letters "A", "A", "B", rows 0 and 2 are the first of their sections and show the
    // header. Row 1 gets position 0 for section 65 and hides its header.
    int section = getSectionForPosition(position);
    if(position == getPositionForSection(section)){
      viewHolder.tvLetter.setVisibility(View.VISIBLE);
      viewHolder.tvLetter.setText(item.getSortLetters());
    }else{
      viewHolder.tvLetter.setVisibility(View.GONE);
    }

    String name = item.getName();
    viewHolder.tv_name.setText(name);
    
    //设置部门图标
    int t = (position+1)%8;
    if(t == 1){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico1);			
    }else if(t == 2){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico2);			
    }else if(t == 3){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico3);			
    }else if(t == 4){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico4);			
    }else if(t == 5){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico5);			
    }else if(t == 6){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico6);			
    }else if(t == 7){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico7);			
    }else if(t == 0){
    	viewHolder.iv.setImageResource(R.drawable.bumen_ico8);			
    }
    
    // The name must be non-empty, because the last character is taken at length - 1.
    viewHolder.tv_color.setText(name.substring(name.length()-1,name.length()));
    viewHolder.tv_phone.setText(item.getPhone());
    if(item.isTianjia()){
    	viewHolder.btn_add.setVisibility(View.GONE);
    	viewHolder.btn_alreadyAdd.setVisibility(View.VISIBLE);
    }else{
    	viewHolder.btn_add.setVisibility(View.VISIBLE);
    	viewHolder.btn_alreadyAdd.setVisibility(View.GONE);
    }
    
    // When shown, the checkbox drawable depends on whether the contact is already added. The
    // checked state below is set from the entity whether or not the box is shown.
    if(this.show){
    	if(item.isTianjia()){
    		viewHolder.cb.setButtonDrawable(R.drawable.cb_check2);
    	}else{
    		viewHolder.cb.setButtonDrawable(R.drawable.cb_contacts);
    	}
    	viewHolder.cb.setVisibility(View.VISIBLE);
    } else {
    	viewHolder.cb.setVisibility(View.GONE);
    }
    viewHolder.cb.setChecked(item.isCheck());
    return view;
  }

  @Override
  public int getSectionForPosition(int position) {
    // The section is the character code of the first sort letter, used as is.
    // getPositionForSection compares it with the uppercased first letter of each row and returns
    // -1 when no row matches. Sort letters must be non-empty.
    return (int) list.get(position).getSortLetters().charAt(0);
  }

  @Override
  public int getPositionForSection(int section) {
    for (int i = 0; i < getCount(); i++) {
      String sortStr = list.get(i).getSortLetters();
      char firstChar = sortStr.toUpperCase().charAt(0);
      if (firstChar == section) {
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
    TextView tv_name;
    TextView tv_color;
    TextView tv_phone;
    TextView btn_add;
    TextView btn_alreadyAdd;
    CheckBox cb;
    ImageView iv;
  }

}
