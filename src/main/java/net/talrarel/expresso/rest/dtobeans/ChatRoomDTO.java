/*
 * Wraps one ChatRoom as data, stored and returned by reference with no checks.
 */
package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.ChatRoom;

public class ChatRoomDTO extends GenericDTO{
	/**
	 * 	채팅방
	 */
	private ChatRoom data;

	public ChatRoom getData() {
		return data;
	}

	public void setData(ChatRoom data) {
		this.data = data;
	}
}
