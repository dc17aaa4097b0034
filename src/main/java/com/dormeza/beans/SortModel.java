/*
 * Serializable holder of one entry: mid, nickname and nickname_note, avatar, sex, company,
 * address, status, category, desc and sortLetters. Each field has a plain getter and setter with
 * no checks, so every String may be null and every int is 0 until set.
 */
package com.dormeza.beans;

import java.io.Serializable;

public class SortModel implements Serializable {
	private int mid;
	private String nickname;
	private String avatar;
	private int sex;
	private String company;
	private String address;
	/**
	 * A bare int; the class gives no meaning to its values.
	 */
	private int status;
	private String category;
	private String desc;
	private String nickname_note;
	/**
	 * Nothing in this class computes sortLetters from the nickname; it holds whatever the setter
	 * was last given.
	 */
	private String sortLetters;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNickname_note() {
		return nickname_note;
	}

	public void setNickname_note(String nickname_note) {
		this.nickname_note = nickname_note;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
