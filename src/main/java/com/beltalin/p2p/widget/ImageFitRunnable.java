/*
 * Scales an ImageTouchView's bitmap to fit inside the view, keeping its aspect ratio, centres it,
 * and installs the result as the view's matrix.
 */
package com.beltalin.p2p.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Fits a new picture of an ImageTouchView into the view, centred, once the view has its size.
 */
class ImageFitRunnable implements Runnable {
	private final ImageTouchView view;
	private final Bitmap bitmap;

	ImageFitRunnable(ImageTouchView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		// For a 1000×500 view and a 2000×500 bitmap the scale is 0.5, giving a 1000×250 image
		// offset by (0, 125).
		float scale = Math.min((float) view.getWidth() / bitmap.getWidth(), (float) view.getHeight() / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((view.getWidth() - bitmap.getWidth() * scale) / 2, (view.getHeight() - bitmap.getHeight() * scale) / 2);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.drawMatrix.set(matrix);
		view.setImageMatrix(matrix);
	}
}
