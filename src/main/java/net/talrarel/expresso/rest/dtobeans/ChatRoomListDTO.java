/*
 * Holds chat rooms in a LinkedList as data; the getter returns that same list, so changes made
 * through it show here.
 */
package net.talrarel.expresso.rest.dtobeans;

import java.util.LinkedList;

import net.talrarel.expresso.rest.bean.ChatRoom;

public class ChatRoomListDTO extends GenericDTO {
	/**
	 * 	채팅리스트
	 */
	private LinkedList<ChatRoom> data;

	public LinkedList<ChatRoom> getData() {
		return data;
	}

	public void setData(LinkedList<ChatRoom> data) {
		this.data = data;
	}
	
	

}
