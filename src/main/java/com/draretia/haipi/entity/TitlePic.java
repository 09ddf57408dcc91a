/*
 * Parcelable pair of a title and a list of picture strings. writeToParcel writes the title and
 * then the list, and the Parcel constructor reads them back in that same order, which both sides
 * must keep.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A titled group of pictures in a rich description.
 */
public class TitlePic implements Parcelable {
	private String title;
	private List<String> list;

	public TitlePic() {
	}

	/**
	 * Must read in exactly the order writeToParcel wrote. Reordering only one side breaks
	 * unparceling.
	 */
	protected TitlePic(Parcel in) {
		title = in.readString();
		list = in.createStringArrayList();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeStringList(list);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Creator<TitlePic> CREATOR = new Creator<TitlePic>() {
		@Override
		public TitlePic createFromParcel(Parcel in) {
			return new TitlePic(in);
		}

		@Override
		public TitlePic[] newArray(int size) {
			return new TitlePic[size];
		}
	};
}
