/*
 * Plain holder for an audio item's display name and file path, filled through setters.
 */
package com.tj.newspaper.vo;

public class AudioVo {

	private String displayName;
	private String path;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
