/*
 * Links one user key to another user key marked as a favourite, with plain accessors and no
 * checks, so the two keys may be equal or null.
 */
package net.talrarel.expresso.rest.bean;

public class FavoriteUser {
	private String userKey;
	private String favoriteUserKey;

	public String getFavoriteUserKey() {
		return favoriteUserKey;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setFavoriteUserKey(String favoriteUserKey) {
		this.favoriteUserKey = favoriteUserKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

}
