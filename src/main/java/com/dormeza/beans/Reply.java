/*
 * Holds a reply's reply_name, nickname and reply_content; only nickname has a setter, so the other
 * two can't be assigned through this class.
 */
package com.dormeza.beans;

public class Reply {
	private String reply_name;
	private String nickname;
	private String reply_content;

	public String getReply_name() {
		return reply_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getReply_content() {
		return reply_content;
	}

}
