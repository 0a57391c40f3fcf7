/*
 * Holds a single file path string, readable only through its getter.
 */
package com.tj.newspaper.vo;

public class UploadVo {
	
	private String filepath;

	public String getFilepath() {
		return filepath;
	}

	
}
