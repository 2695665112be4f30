/*
 * A data holder for a user record based on FireModel. uid, phone and name start as empty strings;
 * email and imageUrl start as null until their setters are called.
 */
package com.lorbefen.android.profile;

import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.model.ImageUrl;

public final class User extends FireModel {
	
	private String uid = "";
	private String phone = "";
	private String name = "";

	/**
	 * Unlike the three fields above, these have no default, so getEmail and getImage_url can
	 * return null.
	 */
	private String email;
	private ImageUrl imageUrl;

	public final String getEmail() {
		return email;
	}

	public final ImageUrl getImage_url() {
		return imageUrl;
	}

	public final String getName() {
		return name;
	}

	public final String getPhone() {
		return phone;
	}

	public final String getUid() {
		return uid;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setImage_url(ImageUrl imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}
}
