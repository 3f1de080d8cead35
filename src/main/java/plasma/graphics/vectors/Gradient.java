package plasma.graphics.vectors;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

/**
 * Класс описывает градиент.
 *
 */
public class Gradient {
	/**
	 * type selects the shader: RADIAL builds a RadialGradient, and any other value falls back to
	 * LinearGradient.
	 */
	public static final int LINEAR=0, RADIAL=1;
	
	public int type = LINEAR;
	public PointF pointStart = new PointF();
	public PointF pointEnd = new PointF();
	
	/**
	 * Точки, в которых начинаются цвета, находятся в диапазоне [0,1].
	 * Каждой точке соответствует цвет из {@link #colors} с тем же индексом.
	 */
	public float[] pointsPositions = new float[]{0f,1f};
	/**
	 * The default runs from -1 (0xFFFFFFFF, opaque white) to opaque black, with stops at 0 and 1.
	 */
	public int[] colors = new int[]{-1,0xFF000000};
	public Shader.TileMode mode = Shader.TileMode.CLAMP; // можно: CLAMP, MIRROR, REPEAT.
	
	public Gradient() {}
	
	/**
	 * Кладёт данные в pointsPositions и colors.
	 */
	public void initStopPoints(float[] pos, int[] pointColors) {
		// Both arrays are copied, so later changes to the caller's arrays do not reach this
		// gradient. Android's gradient constructors need positions and colors of equal length.
		pointsPositions = new float[pos.length];
		System.arraycopy(pos, 0, pointsPositions, 0, pointsPositions.length);
		
		colors = new int[pointColors.length];
		System.arraycopy(pointColors, 0, colors, 0, colors.length);
		
		invalidate();
	}
	
	/**
	 * Инвалидировать "ручку" {@link Shader}. После инвалидации шейдер будет создан заново.
	 */
	public void invalidate() {
		cachedShader = null;
	}
	
	private Shader cachedShader;
	
	public Shader getGradientShader() {
		// The shader is built once and then reused. After changing type, points, colors or mode
		// directly, call invalidate() or the old shader keeps being returned.
		if (cachedShader==null) {
			switch (type) {
			case RADIAL:
				// The radius is the distance from pointStart to pointEnd. For example, start (0,0)
				// and end (3,4) give a radius of 5.
				cachedShader = new RadialGradient(pointStart.x, pointStart.y, PointF.length(pointEnd.x-pointStart.x, pointEnd.y-pointStart.y), colors, pointsPositions, mode);
				break;
			default:
				cachedShader = new LinearGradient(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, colors, pointsPositions, mode);
				break;
			}
		}
		return cachedShader;
	}

	/**
	 * Координаты стоп-точки с индексом idx на отрезке pointStart-pointEnd, либо null для неверного индекса.
	 *
	 */
	public PointF getPointByPosition(int idx) {
		if (idx<0 || idx>=pointsPositions.length) return null;
		// Linear interpolation along the segment. For example, start (0,0), end (10,20) and
		// position 0.5 give (5,10).
		float x = (pointEnd.x-pointStart.x)*pointsPositions[idx] + pointStart.x;
		float y = (pointEnd.y-pointStart.y)*pointsPositions[idx] + pointStart.y;
		return new PointF(x, y);
	}
	
	/**
	 * Координата X стоп-точки с индексом idx на отрезке pointStart-pointEnd.
	 *
	 */
	public float getPointXByPosition(int idx) {
		// idx is not checked here, so an index outside pointsPositions throws
		// ArrayIndexOutOfBoundsException.
		return (pointEnd.x-pointStart.x)*pointsPositions[idx] + pointStart.x;
	}
	
	/**
	 * Координата Y стоп-точки с индексом idx на отрезке pointStart-pointEnd.
	 *
	 */
	public float getPointYByPosition(int idx) {
		return (pointEnd.y-pointStart.y)*pointsPositions[idx] + pointStart.y;
	}
	
	/**
	 * Записывает координаты всех стоп-точек в буфер парами x, y.
	 *
	 */
	public void copyPointsToBuffer(float[] buff) {
		// buff must hold at least 2 * pointsPositions.length floats.
		int idx = 0;
		for (float pos : pointsPositions) {
			float x = (pointEnd.x-pointStart.x)*pos + pointStart.x;
			float y = (pointEnd.y-pointStart.y)*pos + pointStart.y;
			buff[idx++] = x;
			buff[idx++] = y;
		}
	}

	@Override
	public String toString() {
		return "Gradient [pointsPositions=" + Arrays.toString(pointsPositions)
				+ ", colors=" + Arrays.toString(colors) + ", mode=" + mode
				+ ", type=" + type + "]";
	}

	public Gradient(Gradient source) {
		this.type = source.type;
		// New PointF objects keep the copy from sharing mutable points with source. cachedShader
		// is not copied, so the copy builds its own shader on first use.
		this.pointStart = new PointF();
		pointStart.set(source.pointStart);
		this.pointEnd = new PointF();
		pointEnd.set(source.pointEnd);
		this.pointsPositions = new float[source.pointsPositions.length];
		System.arraycopy(source.pointsPositions, 0, this.pointsPositions, 0,
				this.pointsPositions.length);
		this.colors = new int[source.colors.length];
		System.arraycopy(source.colors, 0, this.colors, 0, this.colors.length);
		this.mode = source.mode;
	}
}
