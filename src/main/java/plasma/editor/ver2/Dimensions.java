package plasma.editor.ver2;

import plasma.editor.ver2.config.GraphicsConfig;

/**
 * Units that convert through pixels at scaleFactor × 160 pixels per inch.
 */
public enum Dimensions {

		px, pt, pc, cm, mm, in;
		
		/** Converts a value between units, going through pixels.
		 * */
		public static float convert(float value, Dimensions from, Dimensions to) {
			float inchPixel;		
			// Same units return the value unchanged. px matches no case in either switch, so it
			// passes through as pixels.
			if(from != to) {
				// convert to pixels first, then to the target unit
				inchPixel = GraphicsConfig.scaleFactor * 160;

				// from the source unit to pixels
				switch(from) {
					case pt:
						// Example: with scaleFactor 2 there are 320 px per inch, so 12 pt becomes
						// 12 × 320 / 72 ≈ 53.3 px.
						value = (value * inchPixel / 72);
						break;
					case cm:
						value = (value * inchPixel / 2.54f);
						break;
					case mm:
						value = (value * inchPixel / 25.4f);
						break;
					case in:
						value*= inchPixel;
						break;
					case pc:
						value = (value * inchPixel / 6);
						break;
				}				
				
				inchPixel = 1f / inchPixel;
				
				// from pixels to the target unit
				switch(to) {
					case pt:
						value = (value *inchPixel * 72);
						break;
					case cm:
						value = (value *inchPixel * 2.54f);
						break;
					case mm:
						value = (value *inchPixel * 25.4f);
						break;
					case in:
						 value *= inchPixel;
						break;
					case pc:
						 value = (value *inchPixel * 6);
						break;
				}			
			}
			return value;
		}
		
		
	
	}
