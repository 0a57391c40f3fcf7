/*
 * Holds an app version's code, download URL and description as plain strings, with a getter and
 * setter for each and no checks on values.
 */
package com.tj.newspaper.vo;

public class VersionInfoVo {
	
	private String verCode;
	private String verUrl;
	private String verDesc;
	
	public String getVerCode() {
		return verCode;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public String getVerUrl() {
		return verUrl;
	}
	public void setVerUrl(String verUrl) {
		this.verUrl = verUrl;
	}
	public String getVerDesc() {
		return verDesc;
	}
	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}
	

		
}
