/*
 * Holds a number with an optional Dimensions unit parsed from text; a null unit is treated as
 * pixels by getNumberPx and prints as a bare number.
 */
package plasma.editor.ver2;

public class NumberWithDimension {
	private float number;
	private Dimensions dimension;
	
	public NumberWithDimension(float number, Dimensions dimension) {
		this.number = number;
		this.dimension = dimension;
	}
	
	public float getNumber() {
		return number;
	}
	
	public void setNumber(float number) {
		this.number = number;
	}
	
	public Dimensions getDimension() {
		return dimension;
	}
	
	public void setDimension(Dimensions dimension) {
		this.dimension = dimension;
	}
	
	/**
	 * Null and strings of two characters or fewer give null. The last two characters are tried as
	 * a Dimensions name; if that fails the whole string is parsed with no unit. Example: '10px'
	 * gives 10 with px, '100' gives 100 with none, and a non-numeric remainder makes
	 * Float.parseFloat throw.
	 */
	public static NumberWithDimension createFromString(String numberString) {
		NumberWithDimension res = null;
		if(numberString != null && numberString.length() > 2) {
			String dmStr = numberString.substring(numberString.length() - 2);
			Dimensions dm = null;
			try {
				dm = Dimensions.valueOf(dmStr);
			} catch(IllegalArgumentException e) {
			}
			String s = dm != null ? numberString.substring(0, numberString.length() - 2) : numberString;
			res = new NumberWithDimension(Float.parseFloat(s), dm);
		}
		return res;
	}
	
	public float getNumberPx() {
		return dimension != null ? Dimensions.convert(number, dimension, Dimensions.px) : number;
	}
	
	public void set(NumberWithDimension source) {
		number = source.getNumber();
		dimension = source.getDimension();
	}
	
	@Override
	public NumberWithDimension clone() {
		return new NumberWithDimension(number, dimension);
	}

	@Override
	public String toString() {
		return dimension == null ? Float.toString(number) : number + dimension.name();
	}
	
}
