/*
 * Draws the page background, an overlay for an entered group, and all figures on each frame,
 * optionally through an offscreen preview bitmap. The preview bitmap spans three screens by three
 * screens at a reduced scale, with the view placed in the middle tile. cacheM maps it onto the
 * screen and is moved by pan and zoom messages, so the bitmap can be reused without redrawing
 * figures. initM keeps the mapping from build time, and checkRebuild compares the two to flag a
 * rebuild. Other messages force invalidation or free the bitmaps, and an allocation failure
 * disables that cache and shows a low-memory dialog.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.LowMemoryWarningDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.vectors.GroupFigure;

/**
 * Рисует фигуры
 * Управляет кешем фигур
 */
public class DrawFiguresProcessor extends ModeProcessor {
	/**
	 * Scratch array for two corner points (x0, y0, x1, y1), reused so that checkRebuild allocates
	 * nothing per frame.
	 */
	private float[] tmp = new float[4];
	private Matrix tmpM = new Matrix();
	/**
	 * Maps cache-bitmap pixels to the canvas. It is set by rebuildCache and then moved by the pan
	 * and zoom listeners.
	 */
	private Matrix cacheM = new Matrix();
	/**
	 * Copy of cacheM taken right after a rebuild, used to find the area the bitmap covered when it
	 * was drawn.
	 */
	private Matrix initM = new Matrix();

	private Bitmap cache;
	private Canvas cacheCanvas;
	private RectF tmpRect1, tmpRect2;
	private RectF bigBounds, screenBounds;
	private boolean cacheInvalidated;
	private Paint paint = new Paint();
	
	private Bitmap groupCache;
	private Canvas groupCacheCanvas;
	
	public DrawFiguresProcessor() {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		tmpRect1 = new RectF();
		tmpRect2 = new RectF();
		bigBounds = new RectF();
		screenBounds = new RectF();
		// Example: a 480x800 screen gives bigBounds 0,0 to 1440,2400 and screenBounds 480,800 to
		// 960,1600.
		bigBounds.set(0, 0, GraphicsConfig.screenWidth * 3,
				GraphicsConfig.screenHeight * 3);
		screenBounds.set(GraphicsConfig.screenWidth,
				GraphicsConfig.screenHeight, GraphicsConfig.screenWidth * 2,
				GraphicsConfig.screenHeight * 2);

		Message.addEventListener("imagecache_invalidated", new Message.EventListener() {

			@Override
			public void event(Object... params) {
				cacheInvalidated = true;
			}
		});
		
		Message.addEventListener("imagecache_release", new Message.EventListener() {

			@Override
			public void event(Object... params) {
				// Frees both bitmaps and drops their canvases. The next draw recreates them,
				// because both rebuild methods allocate when the bitmap is null.
				cacheInvalidated = true;
				
				cacheCanvas = null;
				if (cache != null) {
					cache.recycle();
					cache = null;
				}
				
				groupCacheCanvas = null;
				if (groupCache != null) {
					groupCache.recycle();
					groupCache = null;
				}
				System.gc();
			}
		});

		Message.addEventListener("view_posttranslate", new Message.EventListener() {

			@Override
			public void event(Object... params) {
				float dx = ((Number) params[0]).floatValue();
				float dy = ((Number) params[1]).floatValue();

				// Panning only shifts the cached bitmap's matrix. checkRebuild decides later
				// whether the shifted bitmap still covers the view.
				cacheM.postTranslate(dx, dy);
			}
		});

		Message.addEventListener("view_postscale", new Message.EventListener() {

			@Override
			public void event(Object... params) {
				float v = ((Number) params[0]).floatValue();
				// A zoom step is ignored only if it would push the scale further out of range. For
				// example, below zoomMin a factor of 0.5 is ignored but a factor of 2 is applied.
				if (State.current.scale < ControlsConfig.zoomMin && v < 1) {
					if (Config.fileLog) {
						FileLog.d("ignore zoom, it's too low");
					}
				} else if (State.current.scale > ControlsConfig.zoomMax && v > 1) {
					if (Config.fileLog) {
						FileLog.d("ignore zoom, it's too much");
					}
				} else {
					// When a pivot is passed in params[1] and params[2], scaling happens around
					// it; otherwise it happens around the origin.
					if (params.length > 1) {
						float cx = ((Number) params[1]).floatValue();
						float cy = ((Number) params[2]).floatValue();
						cacheM.postScale(v, v, cx, cy);
					} else {
						cacheM.postScale(v, v);
					}

				}

			}
		});

	}

	private void checkRebuild() {
		// видимая область экрана в координатах кеша
		tmp[0] = screenBounds.left;
		tmp[1] = screenBounds.top;
		tmp[2] = screenBounds.right;
		tmp[3] = screenBounds.bottom;

		cacheM.invert(tmpM);

		tmpM.mapPoints(tmp);
		tmpRect1.set(tmp[0], tmp[1], tmp[2], tmp[3]);

		// область, покрытая кешем при его построении
		tmp[0] = bigBounds.left;
		tmp[1] = bigBounds.top;
		tmp[2] = bigBounds.right;
		tmp[3] = bigBounds.bottom;

		initM.invert(tmpM);

		tmpM.mapPoints(tmp);
		tmpRect2.set(tmp[0], tmp[1], tmp[2], tmp[3]);

		// A rebuild is flagged if the visible rect is not inside the cached rect, or if its width
		// is at most 20% of it. Example: a cached width of 3000 and a visible width of 600 gives
		// exactly 0.2, which is not above 0.2, so the cache is invalidated.
		boolean ok = tmpRect2.contains(tmpRect1);
		if (ok) {
			if (tmpRect1.width() / tmpRect2.width() > 0.2f) {
				ok = true;
			} else {
				ok = false;
			}
		}

		if (ok == false) {
			cacheInvalidated = true;
		}
	}

	private void rebuildCache() {
		if (Config.fileLog) {
			FileLog.d("rebuild figures cache");
		}

		try {

			if (GraphicsConfig.enablePreviewCache
					&& GraphicsConfig.previewScale > 0) {
				// Example: a 480x800 screen with previewScale 2 gives 240x400 per screen, so the
				// bitmap is 720x1200.
				float cacheScreenWidth = GraphicsConfig.screenWidth
						/ GraphicsConfig.previewScale;
				float cacheScreenHeight = GraphicsConfig.screenHeight
						/ GraphicsConfig.previewScale;

				// The bitmap is allocated once and reused; each rebuild only clears it.
				if (cache == null) {
					cache = Bitmap.createBitmap(
							Math.round(3 * cacheScreenWidth),
							Math.round(3 * cacheScreenHeight),
							Bitmap.Config.ARGB_8888);
					cacheCanvas = new Canvas(cache);

					if (Config.fileLog) {
						FileLog.d("cache width [" + cache.getWidth() + "], h ["
								+ cache.getHeight() + "]");
					}
				}

				cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

				// Figures are drawn with the view transform, shrunk by 1/previewScale, then
				// shifted by one cache-screen so the visible area lands in the middle tile.
				cacheM.set(State.current.matrix_transform);
				
				float prescale = 1f / GraphicsConfig.previewScale;
				cacheM.postScale(prescale, prescale);

				cacheM.postTranslate(GraphicsConfig.screenWidth
						/ GraphicsConfig.previewScale,
						GraphicsConfig.screenHeight
								/ GraphicsConfig.previewScale);

				
				RenderUtils.drawOnCanvas(
						State.current.activeFigureProvider.getFigures(),
						cacheCanvas, cacheM);

				// cacheM is then reset to the display mapping: start from matrix_reset, move the
				// middle tile to the origin, and scale back up by previewScale. initM stores this
				// for later checkRebuild comparisons.
				cacheM.set(State.current.matrix_reset);
				cacheM.postTranslate(-cacheScreenWidth, -cacheScreenHeight);
				cacheM.postScale(GraphicsConfig.previewScale,
						GraphicsConfig.previewScale);
				initM.set(cacheM);

				cacheInvalidated = false;
			}

		} catch (Throwable e) {
			// Any Throwable, including OutOfMemoryError, turns the preview cache off, requests a
			// redraw, warns the user and frees the bitmap, so later frames draw figures directly.
			if (Config.fileLog) {
				FileLog.d("unable to build cache", e);
			}
			GraphicsConfig.enablePreviewCache = false;
			Message.sync("view_invalidated");
			LowMemoryWarningDialog.showDialog();
			if (cache != null) {
				cache.recycle();
				cache = null;
			}
			cacheCanvas = null;
		}
	}
	
	private void rebuildGroupCache() {
		try {
			// Screen-sized and at full resolution; drawModeView redraws it on every frame while a
			// group is entered.
			if (groupCache == null) {
				groupCache = Bitmap.createBitmap(
					Math.round(GraphicsConfig.screenWidth),
					Math.round(GraphicsConfig.screenHeight),
					Bitmap.Config.ARGB_8888);
				groupCacheCanvas = new Canvas(groupCache);
			}
			
			groupCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			RenderUtils.drawOnCanvas(
				State.current.getFiguresToSave(),
				groupCacheCanvas, State.current.matrix_transform);
		} catch (Throwable e) {
			GraphicsConfig.enableGroupCache = false;
			Message.sync("view_invalidated");
			LowMemoryWarningDialog.showDialog();
			if (groupCache != null) {
				groupCache.recycle();
				groupCache = null;
			}
			groupCacheCanvas = null;
		}
	}

	@Override
	public void drawModeView(Canvas canvas) {
		// The background is filled in document coordinates over the viewport.
		canvas.setMatrix(State.current.matrix_transform);

		paint.setColorFilter(null);
		paint.setColor(GraphicsConfig.pageBgColor);
		canvas.drawRect(State.current.viewport, paint);
		
		GroupFigure gf = State.current.enteredGroup;
		// Inside a group: the whole screen is dimmed in screen coordinates, then covered by the
		// group bitmap or by a light wash, and then the group bounds are highlighted in document
		// coordinates.
		if (gf != null) {
			canvas.setMatrix(State.current.matrix_reset);
			paint.setColor(0x80000000);
			canvas.drawRect(0, 0, GraphicsConfig.screenWidth, GraphicsConfig.screenHeight, paint);
			
			if (GraphicsConfig.enableGroupCache) {
				rebuildGroupCache();
				// кеш может быть не построен при нехватке памяти
				if (groupCache != null) {
					canvas.drawBitmap(groupCache, 0, 0, paint);
				}
			} else {
				paint.setColor(0x80FFFFFF);
				canvas.drawRect(0, 0, GraphicsConfig.screenWidth, GraphicsConfig.screenHeight, paint);
			}
			
			gf.calculateBounds();
			tmpRect1.set(gf.getBounds());
			
			canvas.setMatrix(State.current.matrix_transform);
			paint.setColor(0x80FFFFFF);
			canvas.drawRect(tmpRect1, paint);
		}

		if (GraphicsConfig.enablePreviewCache == false) {
			RenderUtils.drawOnCanvas(
					State.current.activeFigureProvider.getFigures(), canvas, State.current.matrix_transform);
		} else {
			// Checked before drawing, so a pan or zoom that leaves the cached area triggers a
			// rebuild in the same frame.
			checkRebuild();
			if (cacheInvalidated || cache == null) {
				rebuildCache();
			}

			// The bitmap is null after a failed rebuild. rebuildCache has then set
			// enablePreviewCache to false, so the next frame takes the direct path.
			if (cache != null) {
				canvas.setMatrix(cacheM);
				canvas.drawBitmap(cache, 0, 0, paint);
			}
		}
	}
}
