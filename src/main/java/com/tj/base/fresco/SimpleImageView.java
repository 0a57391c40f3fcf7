/*
 * Fresco drawee view that loads images from string URIs, resource ids, or URIs whose "0_0" or
 * "0x0" size token is rewritten to a concrete size, and sets corner or circle rounding on its
 * hierarchy. Every string loader ignores null or empty input, so the image set earlier stays. The
 * screen-width variant caches the width in a static field that all instances share.
 */
package com.tj.base.fresco;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class SimpleImageView extends SimpleDraweeView {

	// 缓存屏幕宽度
	static int mScreenWidth = 0;
	RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);

	/**
	 * Replaces whatever rounding the hierarchy had, including a circle set earlier by
	 * setRoundingParams.
	 */
	public void setCornersradius(float radius) {
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
		// 边框色
		roundingParams.setBorder(android.R.color.transparent, radius);
		getHierarchy().setRoundingParams(roundingParams);

	}

	public SimpleImageView(Context context) {
		super(context);
	}

	public SimpleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			super.setImageURI(Uri.parse(uri));
		}
	}


	
	public void setImageURI(String uri, int width){
		if (!TextUtils.isEmpty(uri)) {
			// Every occurrence of both token styles is replaced; for example, width 300 turns
			// "a_0_0.jpg" into "a_300_300.jpg".
			String newUrl=uri.replace("0_0", width + "_" + width);
			newUrl=newUrl.replace("0x0", width+"x"+width);
			super.setImageURI(Uri.parse(newUrl));
		}
	}
	
	public void setImageURI(String uri, Context mcontext) {

		// 获取屏幕宽度

		try {
			// The width is read only while the cache is zero and is then kept for all instances; a
			// zero reading or a failed lookup falls back to 640.
			if (mScreenWidth == 0) {
				mScreenWidth = mcontext.getResources().getDisplayMetrics().widthPixels;
			}

			if (mScreenWidth == 0) {
				mScreenWidth = 640;
			}
		} catch (Exception e) {
			mScreenWidth=640; 
		}

		if (!TextUtils.isEmpty(uri)) {
			String fileName;
			// Only two sizes are ever requested: a 480-pixel-wide screen gets "640_640", and a
			// 1080-pixel-wide screen gets "800_800".
			if (mScreenWidth <= 640) {
				fileName = uri.replace("0x0","640x640").replace("0_0", "640_640");
			} else {
				fileName = uri.replace("0_0","800_800").replace("0x0", "800x800");
			}
			super.setImageURI(Uri.parse(fileName));
		}
	}
	
	public void setImageURI(int res){
		super.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + res));
	}

	/**
	 * 
	 * 如果设置了背景框记得顺便设置圆角
	 * 
	 * @param color
	 * @param width
	 */
	public void setRoundingParams(int color, float width) {
		GenericDraweeHierarchy mHierarchy = super.getHierarchy();
		if (mHierarchy != null) {
			RoundingParams roundingParams = new RoundingParams();
			roundingParams.setBorder(color, width);
			// Circle rounding takes the place of any corner radius, and the border is drawn in the
			// given color at the given width.
			roundingParams.setRoundAsCircle(true);
			mHierarchy.setRoundingParams(roundingParams);
		}
	}
}
