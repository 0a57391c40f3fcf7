/*
 * Result body whose getInfo override narrows the returned type to UserVo.
 */
package com.tj.newspaper.vo;

import com.tj.base.vo.CommonResultBody;

public class UserVoBody extends CommonResultBody {
	
	private UserVo info;

	@Override
	public UserVo getInfo() {
		return info;
	}
	
}
