package plasma.editor.ver2.pro.svg;

import java.util.ArrayList;
import java.util.List;

public class SVGArcUtils {

	/**
	 * Converts an SVG arc from endpoint form into points along it, starting at (x1, y1). The end
	 * point itself is never added, and a short arc can yield an empty list.
	 */
	public static List<float[]> convertArcToPoliLine(float x1, float y1, float rx, float ry, float ax, boolean largeArc,  boolean sweep, float x2, float y2){
		// Компаненты:
		// (x1, y1) - начальные координаты
		// (x2, y2) - конечные координаты
		// rx, ry - радиусы осей эллипса, размер которого нам необходимо
		// распределить между начальной и конечной точкой дуги
		// ax - угол в градусах, на который эллипс должен быть повёрнут отн.
		// оси X
		// largeArc - флаг, выбирающий наибольшую или наименьшую дугу из множества
		// вариантов
		// sweep - флаг, указывающий направление, в котором надо рисовать дугу:
		// по или против часовой стрелки

		double ax2rad = Math.toRadians(ax);
		// Шаг 1. Вычисляем новые координаты начальной и конечной точки дуги
		float[] matrix = new float[]{(float)Math.cos(ax2rad), (float)Math.sin(ax2rad), (float)-Math.sin(ax2rad), (float)Math.cos(ax2rad)};
		// Half the chord, rotated by -ax so that the ellipse axes line up with x and y.
		float[] v1 = new float[]{(x1 - x2) / 2.0f, (y1 - y2) / 2.0f};
		float[] v2 = matrix2x2MultiplyVector(matrix, v1);

		// Радиусы, слишком малые для соединения точек, увеличиваем пропорционально
		double lambda = (v2[0] * v2[0]) / (rx * rx) + (v2[1] * v2[1]) / (ry * ry);
		if (lambda > 1.0) {
			rx *= (float)Math.sqrt(lambda);
			ry *= (float)Math.sqrt(lambda);
		}

		// Шаг 2. Вычисляем новые координаты центра дуги
		double k0 = (rx * rx * ry * ry - rx * rx * v2[1] * v2[1] - ry * ry * v2[0] * v2[0]) / (rx * rx * v2[1] * v2[1] + ry * ry * v2[0] * v2[0]);
		// After scaling, a negative value can only come from rounding. Clamping puts the center at
		// the chord midpoint and keeps sqrt from returning NaN.
		if (k0 < 0.0)
			k0 = 0.0;
		float k = (float)Math.sqrt(k0);
		// Picks which of the two possible centers is used.
		if (largeArc == sweep)
			k = -k;
		float[] v3 = koeffMultiplyVector(k, new float[]{rx * v2[1] / ry, -ry * v2[0] / rx});
		float[] conv_matrix = new float[]{(float)Math.cos(ax2rad), (float)-Math.sin(ax2rad), (float)Math.sin(ax2rad), (float)Math.cos(ax2rad)};
		float[] o1 = matrix2x2MultiplyVector(conv_matrix, v3);
		// центр эллипса в исходных координатах
		float[] o2 = vectorPlusVector(o1, new float[]{(x1 + x2) / 2.0f, (y1 + y2) / 2.0f});

		// Шаг 3. Вычисляем начальный угол и угол раствора дуги
		float[] v4 = new float[]{(v2[0] - v3[0]) / rx, (v2[1] - v3[1]) / ry};
		// The sign comes from the cross product, so a vector along -x gives 0 here instead of pi.
		// The check below corrects that.
		double start_angle = angleBetweenVectors(new float[]{(1.0f),(0.0f)}, v4);
		double delta_angle = angleBetweenVectors(v4, new float[]{(-v2[0] - v3[0]) / rx, (-v2[1] - v3[1]) / ry});
		// Forces the sweep direction. Opposite vectors also yield 0 (zero cross product), so 0 is
		// read as a half turn.
		if (!sweep && delta_angle > 0.0)
			delta_angle -= 2.0 * Math.PI;
		else if (sweep && delta_angle < 0.0)
			delta_angle += 2.0 * Math.PI;
		else if (delta_angle == 0.0)
			delta_angle = sweep ? Math.PI : -Math.PI;
		if (start_angle == 0.0 && v2[0] < v3[0])
			start_angle = Math.PI;

		// Шаг 4. Вычисляем количество промежуточных точек,
		// которые нам нужно расчитать при разбиении дуги на полигоны.
		// Приближённый периметр эллипса:
		// a = 4 * (pi * rx * ry + (rx - ry)**2) / (rx + ry)
		double a = 4.0 * (Math.PI * rx * ry + (rx - ry) * (rx - ry)) / (rx + ry);
		double magicNumber = 10.0;
		// This gives about one point per 10 units of perimeter. For a circle with r = 10, a =
		// 20pi, so the step is 1 rad and a half circle gets round(3.14) = 3 points.
		double spliter = 2.0 * Math.PI / (a / magicNumber);
		int points_number = (int) Math.round(Math.abs(delta_angle / spliter));
		// With 0 points the step becomes infinite, but the loop then never runs.
		spliter = delta_angle / points_number;

		List<float[]> finalArray = new ArrayList<float[]>();
		double tmp_a = start_angle;
		for (int i = 0; i < points_number; i++) {
			float[] point = getPointOnArc(ax2rad, tmp_a, o2, rx, ry);
			tmp_a += spliter;
			finalArray.add(point);
		}

		return finalArray;
	}
	public static float[] getPointOnArc(double ax2rad, double tmp_a, float[] o2, float rx, float ry){
		float[] v1 = new float[]{(float)Math.cos(ax2rad), (float)-Math.sin(ax2rad), (float)Math.sin(ax2rad), (float)Math.cos(ax2rad)};
		float[] v2 = new float[]{(float)(rx * Math.cos(tmp_a)), (float)(ry * Math.sin(tmp_a))};
		float[] o1 = matrix2x2MultiplyVector(v1, v2);
		return vectorPlusVector(o1, o2);
	}
	/**
	 * m is row-major: {a, b, c, d} is [[a, b], [c, d]].
	 */
	public static float[] matrix2x2MultiplyVector(float[] m, float[] v){
		return new float[]{m[0] * v[0] + m[1] * v[1], m[2] * v[0] + m[3] * v[1]};
	}
	public static float[] vectorPlusVector(float[] v1, float[] v2){
		return new float[]{v1[0] + v2[0], v1[1] + v2[1]};
	}
	public static float[] koeffMultiplyVector(float koeff, float[] v){
		return new float[]{v[0] * koeff, v[1] * koeff};
	}
	/**
	 * Signed angle from v1 to v2. A zero-length vector gives NaN.
	 */
	public static double angleBetweenVectors(float[] v1, float[] v2){
		float sign = Math.signum(v1[0] * v2[1] - v1[1] * v2[0]);
		double scalar = v1[0] * v2[0] + v1[1] * v2[1];
		return sign * Math.acos(scalar / (moduleVector(v1) * moduleVector(v2)));
	}
	public static double moduleVector(float[] v){
		return Math.sqrt(v[0] * v[0] + v[1] * v[1]);
	}
}
