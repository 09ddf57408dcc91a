package com.draretia.haipi.entity;

/**
 * An uploaded image url with the position of its picture, sorted by that position.
 */
public class NumStr implements Comparable<NumStr> {
	private int num;
	private String url;

	public NumStr(int num, String url) {
		this.num = num;
		this.url = url;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int compareTo(NumStr o) {
		return num - o.getNum();
	}
}
