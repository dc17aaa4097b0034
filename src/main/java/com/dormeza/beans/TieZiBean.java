/*
 * Serializable holder of one post: author fields, text, the pimg string list, counters kept as
 * strings (show, comment, like), the ints mylike and no_read, and the like_name list. pid, show,
 * pimg and like_str have getters only. addLike_name and removeLike_name edit like_name in place
 * without touching like or like_str, so a caller updating likes must change those separately.
 */
package com.dormeza.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TieZiBean implements Serializable {
	private int pid;
	/**
	 * mid is a String here, while the other beans hold mid as an int.
	 */
	private String mid;
	private String nickname;
	private String nickname_note;
	private String avatar;
	private String time;
	private String content;
	private String show;
	private String comment;
	private String like;
	private int mylike;
	private int no_read;
	private String category;
	private String company;
	private String address;
	private ArrayList<String> pimg;
	private List<String> like_name;
	private String like_str;

	public int getPid() {
		return pid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname_note() {
		return nickname_note;
	}

	public void setNickname_note(String nickname_note) {
		this.nickname_note = nickname_note;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShow() {
		return show;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public int getMylike() {
		return mylike;
	}

	public void setMylike(int mylike) {
		this.mylike = mylike;
	}

	public int getNo_read() {
		return no_read;
	}

	public void setNo_read(int no_read) {
		this.no_read = no_read;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public ArrayList<String> getPimg() {
		return pimg;
	}

	public List<String> getLike_name() {
		return like_name;
	}

	public String getLike_str() {
		return like_str;
	}

	/**
	 * Creates the list on first use, so it works on a post whose like_name was never filled. It
	 * does not check for duplicates; adding a name twice stores it twice.
	 */
	public void addLike_name(String name) {
		if (like_name == null) {
			like_name = new ArrayList<String>();
		}
		like_name.add(name);
	}

	/**
	 * A no-op when the list was never created; otherwise List.remove drops only the first equal
	 * entry and ignores a name that is absent.
	 */
	public void removeLike_name(String name) {
		if (like_name != null) {
			like_name.remove(name);
		}
	}
}
