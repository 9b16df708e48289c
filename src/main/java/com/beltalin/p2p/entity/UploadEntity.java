package com.beltalin.p2p.entity;

import java.io.Serializable;

/**
 * The bank card photo remembered for one card: userId holds the card number, localPath the
 * compressed picture, errorStatus whether the server refused the last upload.
 */
public class UploadEntity implements Serializable {

	private static final long serialVersionUID = -2380712580954861262L;

	private String userId;
	private String localPath;
	private boolean errorStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isErrorStatus() {
		return errorStatus;
	}

	public void setErrorStatus(boolean errorStatus) {
		this.errorStatus = errorStatus;
	}
}
