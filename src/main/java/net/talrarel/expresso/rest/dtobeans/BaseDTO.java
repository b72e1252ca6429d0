/*
 * Generic wrapper that holds one data value of type T beside GenericDTO.
 */
package net.talrarel.expresso.rest.dtobeans;

public class BaseDTO<T> extends GenericDTO {

	T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
