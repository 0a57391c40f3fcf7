/*
 * Result body whose getData override narrows the returned type to UploadVo.
 */
package com.tj.newspaper.vo;

import com.tj.base.vo.CommonResultBody;

public class UploadVoBody extends CommonResultBody {
	
	private UploadVo data;

	@Override
	public UploadVo getData() {
		return data;
	}
	
}
