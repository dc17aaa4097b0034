/*
 * Holds one comment as plain fields: ids, the writer's nickname and head, content, createtime as a
 * string, the name it replies to, and a list of Reply objects. Each field has a getter and a
 * setter except c_id, which can only be set.
 */
package com.dormeza.beans;

import java.util.List;

public class CommentBean {
	private int id;
	private String nickname;
	private int c_id;
	private String content;
	private String createtime;
	private int mid;
	private String head;
	private String replyName;
	/**
	 * Stays null until setReply is called, so callers must check before iterating.
	 */
	private List<Reply> reply;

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

	public void setC_id(int c_id) {
		this.c_id = c_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public List<Reply> getReply() {
		return reply;
	}

	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}

}
