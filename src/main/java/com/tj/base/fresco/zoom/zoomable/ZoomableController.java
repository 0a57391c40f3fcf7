package com.tj.base.fresco.zoom.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Interface for a gesture-controlled zoomable.
 */
public interface ZoomableController
{
	/**
	 * Listener interface for zoomable transformation changes.
	 */
	public interface Listener
	{
		/** Called whenever the zoomable transformation has changed. */
		public void onTransformChanged(Matrix transform);
	}

	/** Gets the current zoomable transformation. */
	public Matrix getTransform();

	/** Returns whether the zoomable transformation is the identity. */
	public boolean isIdentity();

	/** Is the transformation currently being corrected? */
	public boolean wasTransformCorrected();

	/** Enables or disables the zoomable. */
	public void setEnabled(boolean enabled);

	/** Returns whether or not the zoomable is enabled */
	public boolean isEnabled();

	/** Sets a Listener for listening to zoomable transformation changes. */
	public void setListener(Listener listener);

	/** Sets the image bounds (in absolute coordinates). */
	public void setImageBounds(RectF imageBounds);

	/** Sets the view bounds (in absolute coordinates). */
	public void setViewBounds(RectF viewBounds);

	/** Notifies the zoomable controller about touch events. */
	public boolean onTouchEvent(MotionEvent event);

	/** Returns the current scale factor. */
	public float getScaleFactor();
}
