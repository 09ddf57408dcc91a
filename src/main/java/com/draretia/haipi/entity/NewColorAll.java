/*
 * Groups SkuInfos under a color and an attribute id, along with a check flag and an attribute
 * name. Identity rests on color and aliAttrId alone.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class NewColorAll {
	private String color;
	private boolean isCheck;
	private List<SkuInfos> list;
	private String attrName;
	private String aliAttrId;
	
	public NewColorAll() {}
	
	public NewColorAll(String color, List<SkuInfos> list) {
		this.color = color;
		this.list = list;
	}

	public NewColorAll(String color, boolean isCheck, List<SkuInfos> list) {
		this.color=color;
		this.isCheck=isCheck;
		this.list=list;
	}

	public NewColorAll(String color) {
		this.color=color;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAliAttrId() {
		return aliAttrId;
	}

	public void setAliAttrId(String aliAttrId) {
		this.aliAttrId = aliAttrId;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * Two entries match when their colors are equal and aliAttrId is equal or null on both.
	 * isCheck, list and attrName do not count.
	 */
	@Override
	public boolean equals(Object obj){
		NewColorAll en=(NewColorAll) obj;
		if(this.color.equals(en.getColor())&&(this.aliAttrId==null?en.getAliAttrId()==null:this.aliAttrId.equals(en.getAliAttrId()))){
			return true;
		}
		return false;
	}

	/**
	 * Mirrors equals: 31 times the color hash plus the aliAttrId hash, with null counting as 0.
	 * For example, color "a" (hash 97) with a null id gives 3007.
	 */
	@Override
	public int hashCode(){
		int result=color==null?0:color.hashCode();
		return 31*result+(aliAttrId==null?0:aliAttrId.hashCode());
	}

	public List<SkuInfos> getList() {
		return list;
	}

	public void setList(List<SkuInfos> list) {
		this.list = list;
	}
}
