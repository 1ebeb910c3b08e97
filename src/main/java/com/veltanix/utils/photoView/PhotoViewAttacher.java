/*
 * Lets an ImageView be pinched, dragged and double-tapped, and reports single taps as fractions of
 * the image. mBaseMatrix fits the drawable into the padded view, and mSuppMatrix holds the user's
 * zoom and pan. getDrawMatrix multiplies the two into what the view draws. Gestures change only
 * mSuppMatrix and then go through checkAndDisplayMatrix, which pulls the image back into place.
 * updateBaseMatrix clears both matrices whenever the drawable or the view size changes.
 */
package com.veltanix.utils.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放（1~3 倍）、拖动、双击缩放，以及点击图片时回调点在图片上的相对位置。
 * 图片先按 fitCenter 放进 ImageView；换了图片后下次触摸时重新适配。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/** 点在图片上时回调，x、y 为点在图片宽、高上的比例（0~1） */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	/**
	 * mDrawMatrix is rebuilt from the other two on every getDrawMatrix call, so it is never edited
	 * directly.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private Drawable mDrawable;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The detector's factor is relative to the previous event, so it is
						// multiplied onto the current scale to give zoom an absolute target.
						zoom(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll events are dropped during a pinch, so panning and the zoom focus do not
				// fight.
				if (mScaleDetector.isInProgress())
					return false;
				mSuppMatrix.postTranslate(-dx, -dy);
				checkAndDisplayMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale below 3 jumps to 3 around the tap; a scale of 3 returns to 1.
				zoom(getScale() < MAX_SCALE ? MAX_SCALE : 1f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Example: a display rect from x 100 to x 500 and a tap at x 200 give (200 -
					// 100) / 400 = 0.25.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
		updateBaseMatrix();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// A drawable swapped in by the caller is noticed here, and it resets both the fit and any
		// zoom.
		if (mImageView.getDrawable() != mDrawable)
			updateBaseMatrix();
		// Stops a scrolling parent from taking over a gesture that starts on the image.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null)
			v.getParent().requestDisallowInterceptTouchEvent(true);
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			updateBaseMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Every scale is uniform and about a point, so the X scale of mSuppMatrix is the zoom. It
		// is 1 after a reset.
		return values[Matrix.MSCALE_X];
	}

	/** 以 (focusX, focusY) 为中心缩放到 scale 倍（限制在 1~3 倍） */
	private void zoom(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Example: at scale 2, a pinch asking for 4 is clamped to 3, so the factor is 1.5 and the
		// result is scale 3.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/** 图片当前在 ImageView 中显示的区域 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null)
			return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** 图片比 ImageView 小的方向居中，大的方向不留空边 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null)
			return;
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		float dx = 0, dy = 0;
		// Each axis is handled alike: a smaller image is centered, and a larger one moves only to
		// close a gap at an edge. Example: a view 1000 high and an image 600 high with top 100
		// give dy = 200 - 100 = 100, so the top moves to 200.
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** 按 fitCenter 把图片放进 ImageView，并清掉缩放与拖动 */
	private void updateBaseMatrix() {
		mDrawable = mImageView.getDrawable();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Before layout the view has no size, so the base stays identity; onLayoutChange refits
		// once the size is known.
		if (mDrawable != null && viewWidth > 0 && viewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
