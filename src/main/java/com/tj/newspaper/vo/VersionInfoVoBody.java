/*
 * Result body whose getData override narrows the returned type to VersionInfoVo.
 */
package com.tj.newspaper.vo;

import com.tj.base.vo.CommonResultBody;

public class VersionInfoVoBody extends CommonResultBody{
	
	private VersionInfoVo data;

	@Override
	public VersionInfoVo getData() {
		return data;
	}
	
	
	
}
