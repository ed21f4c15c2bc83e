/*
 * Loads an SVG resource once and renders it centred and uniformly scaled into a canvas. draw
 * paints it directly. collectPaths renders into a Canvas subclass that records each drawn path,
 * transformed by the current matrix, as an SvgPath with its measured length and integer bounds.
 * loadSvg must succeed first; until then both render nothing.
 */
package com.mivelor.luc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.List;

class SvgDrawer {

	public static class SvgPath {
		final Path path;
		final Paint paint;
		final PathMeasure measure;
		float length;
		final Rect bounds;
		PathCallback callback;

		private static final Region scratchRegion = new Region();
		/**
		 * Clip covering the whole int range, so the path is converted to a region without
		 * cropping.
		 */
		private static final Region clipRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
				Integer.MAX_VALUE);

		SvgPath(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;

			measure = new PathMeasure(path, false);
			length = measure.getLength();

			// The region is static and shared by every SvgPath; it is only used to take bounds,
			// which are rounded to whole pixels.
			scratchRegion.setPath(path, clipRegion);
			bounds = scratchRegion.getBounds();
		}

		public void setCallback(PathCallback callback) {
			this.callback = callback;
		}

		public float getLength() {
			return length;
		}
	}

	public static interface PathCallback {
	}

	private final List<SvgPath> paths = new ArrayList<>();

	private final Paint paint;

	private SVG svg;

	public SvgDrawer(Paint paint) {
		this.paint = paint;
	}

	public void loadSvg(Context context, int resource) {
		// Loads only once; later calls with another resource are ignored. A parse failure leaves
		// svg null, so the next call tries again.
		if (svg == null) {
			try {
				svg = SVG.getFromResource(context, resource);
				svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
			} catch (SVGParseException e) {
				Log.e("SVGUtils", "Could not load specified SVG resource", e);
			}
		}
	}

	public void draw(Canvas canvas, int width, int height) {
		renderSvg(width, height, paint.getStrokeWidth(), canvas);
	}

	public List<SvgPath> collectPaths(final int width, final int height) {
		final float strokeWidth = paint.getStrokeWidth();
		// The same list is cleared and refilled on each call, so earlier results change with it.
		paths.clear();
		// This Canvas records each path, transformed by its current matrix, instead of drawing it.
		// Every call refills the same list.
		renderSvg(width, height, strokeWidth, new Canvas() {
			private final Matrix matrix = new Matrix();

			@Override
			public int getWidth() {
				return width;
			}

			@Override
			public int getHeight() {
				return height;
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				// Copy the path transformed by the canvas's current matrix.
				Path scaledPath = new Path();
				getMatrix(matrix);
				path.transform(matrix, scaledPath);

				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				SvgDrawer.this.paths.add(new SvgPath(scaledPath, paint));
			}
		});
		return paths;
	}

	private void renderSvg(int width, int height, float strokeWidth, Canvas canvas) {
		if (svg != null) {
			RectF viewRect = svg.getDocumentViewBox();
			// Adding strokeWidth keeps edge strokes inside the area. Example: viewBox 100x50,
			// stroke 0, area 400x100 gives scale min(4, 2) = 2 and a translation of (100, 0).
			float scale = Math.min(width / (viewRect.width() + strokeWidth),
					height / (viewRect.height() + strokeWidth));
			canvas.translate(
					(width - viewRect.width() * scale) / 2.0f,
					(height - viewRect.height() * scale) / 2.0f);
			canvas.scale(scale, scale);
			svg.renderToCanvas(canvas);
		}
	}
}
