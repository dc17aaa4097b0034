/*
 * Serializable holder of a person's profile fields, so it can travel in an Intent or Bundle as an
 * extra. It only stores values: nothing here checks them or keeps the ints pro, city, area and
 * category in step with the matching p_name, c_name, a_name and category_name strings.
 */
package com.dormeza.beans;

import java.io.Serializable;

public class PersonBean implements Serializable {
	private int id;
	private String nickname;
	private String avatar;
	/**
	 * Stored as a bare int; no meaning for its values is fixed in this class.
	 */
	private int sex;
	/**
	 * These three ints and their name strings are set independently, so updating one without the
	 * other leaves them disagreeing.
	 */
	private int pro;
	private int city;
	private int area;
	/**
	 * company and des are free strings and stay null when never set.
	 */
	private String company;
	private String des;
	private int category;
	private String p_name;
	private String c_name;
	private String a_name;
	private String category_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getPro() {
		return pro;
	}

	public void setPro(int pro) {
		this.pro = pro;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getA_name() {
		return a_name;
	}

	public void setA_name(String a_name) {
		this.a_name = a_name;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

}
