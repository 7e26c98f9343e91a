/*
 * Holds one chat entry in plain fields that are set through three constructors and read through
 * getters. The full constructor fills every field for a received chat. The two-argument
 * constructor sets only the text and ownership, leaving the other strings null and location at "".
 * The status constructor marks a status line that is never the user's own.
 */
package com.pellalia.staticclass;

public class ChatMessage {
	String message;
	String username;
	String timestamp;
	String userid;
	boolean isMine;
	boolean isReply;
	boolean isStatusMessage;
	String chatId;
	String userIdList;
	String chatSenderId;
	/**
	 * Defaults to "", so the short constructors leave getLocation non-null.
	 */
	String location="";
	// constructor for getting the chats
	public ChatMessage(String message, String name, String timeStamp,
			String userId, boolean isMine, String chatId, boolean isReply,
			String userIdList, String senderId,String p_location) {
		this.message = message;
		this.username = name;
		this.timestamp = timeStamp;
		this.userid = userId;
		this.isMine = isMine;
		// Chats built here are never status lines, even when isMine or isReply is true.
		this.isStatusMessage = false;
		this.isReply = isReply;
		this.chatId = chatId;
		this.userIdList = userIdList;
		this.chatSenderId = senderId;
		// Stored as given, so passing null overrides the "" default.
		location=p_location;
	}
	public ChatMessage(String message,boolean isMine) {
		this.message = message;
		this.isMine=isMine;
		this.isStatusMessage = false;
	}
	// constructor for status messages
	public ChatMessage(boolean isStatus, String _message) {
		this.message = _message;
		this.isMine = false;
		// isMine is forced to false, and userid, chatId and the other strings stay null.
		this.isStatusMessage = isStatus;
	}

	public String getMessage() {
		return message;
	}

	public String getUsername() {
		return username;
	}

	public String getTimeStamp() {
		return timestamp;
	}

	public String getUserId() {
		return userid;
	}
	public String getSenderId() {
		return chatSenderId;
	}
	public String getChatId() {
		return chatId;
	}

	public boolean isRepliedChat() {
		return isReply;
	}
	public String getUserIdList() {
		return userIdList;
	}
	
	public String getLocation() {
		return location;
	}
	/**
	 * @return the isMine
	 */
	public boolean isMine() {
		return isMine;
	}

	/**
	 * @param isMine
	 *            the isMine to set
	 */
	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	/**
	 * @return the isStatusMessage
	 */
	public boolean isStatusMessage() {
		return isStatusMessage;
	}

	/**
	 * @param isStatusMessage
	 *            the isStatusMessage to set
	 */
	public void setStatusMessage(boolean isStatusMessage) {
		this.isStatusMessage = isStatusMessage;
	}
}
