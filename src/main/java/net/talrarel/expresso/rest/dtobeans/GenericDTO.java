package net.talrarel.expresso.rest.dtobeans;

import java.io.Serializable;

/**
 * Base of the server's answers: a result code (ResultCodes) and a message.
 */
public class GenericDTO implements Serializable {

	Integer code;
	String message;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
