/*
 * Groups Property lists named all, show and hide with a list of LevelAttrRel entries. It only
 * stores the references given to its setters and does no sorting of properties itself.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class PropertyBig {
	/**
	 * The three lists are set separately; nothing here keeps show and hide as parts of all.
	 */
	private List<Property> all;
	private List<Property> show;
	private List<Property> hide;
	private List<LevelAttrRel> levelAttrRelList;

	public List<Property> getAll() {
		return all;
	}

	public void setAll(List<Property> all) {
		this.all = all;
	}

	public List<Property> getShow() {
		return show;
	}

	public void setShow(List<Property> show) {
		this.show = show;
	}

	public List<Property> getHide() {
		return hide;
	}

	public void setHide(List<Property> hide) {
		this.hide = hide;
	}

	public List<LevelAttrRel> getLevelAttrRelList() {
		return levelAttrRelList;
	}

	public void setLevelAttrRelList(List<LevelAttrRel> levelAttrRelList) {
		this.levelAttrRelList = levelAttrRelList;
	}

}
