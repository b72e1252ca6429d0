package net.talrarel.expresso.rest.dtobeans;

import net.talrarel.expresso.rest.bean.Chat;

/**
 * Holds one chat message as the payload (the sent message with its server numbers); null until set.
 */
public class ChatDTO extends GenericDTO {
	private Chat data;

	public Chat getData() {
		return data;
	}

	public void setData(Chat data) {
		this.data = data;
	}
}
