/*
 * Holds a user id and role type as strings, read-only through getters.
 */
package com.tj.newspaper.vo;

public class UserVo {

	private String UserId;
	private String RoleType;
	
	public String getUserId() {
		return UserId;
	}
	public String getRoleType() {
		return RoleType;
	}
	
	
}
