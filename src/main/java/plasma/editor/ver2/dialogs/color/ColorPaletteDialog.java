/*
 * Colour picker with three tabs: palette bitmaps, ARGB sliders with a hex text field, and CMYK
 * sliders. The colour is held in the static chosenColor. Each input path writes chosenColor, then
 * calls refreshColor, whose three flags choose which views get rewritten, so the controls being
 * edited are not snapped to rounded round-trip values. OK sets the static isColorChosen, which
 * preShowInit clears before each showing. Because both fields are static, they keep their values
 * after the dialog closes. The current palette index lives in GraphicsConfig and wraps in both
 * directions.
 */
package plasma.editor.ver2.dialogs.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.UserPaletteDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.views.ColorPalette;
import plasma.graphics.views.PaletteGenerator;
import plasma.vector.editor.app.common.R;

public class ColorPaletteDialog extends AbstractDialog {
	
	/**
	 * Four bitmaps. The last one is the user palette, which the add-colour flow hands out for
	 * editing and then saves back to a string.
	 */
	private Bitmap palettes[];
	private ColorPalette colorPalette;
	private View colorPickerPreview;
	private ColorComponent alpha;
	private ColorComponent red;
	private ColorComponent green;
	private ColorComponent blue;
	
	private ColorComponent cCmyk;
	private ColorComponent mCmyk;
	private ColorComponent yCmyk;
	private ColorComponent kCmyk;
	
	private TextView argbValueView;
	
	/**
	 * Static, so each showing starts from the colour picked last time.
	 */
	public static int chosenColor = 0;
	
	/**
	 * True only after OK was pressed during the current showing.
	 */
	public static boolean isColorChosen = false;
	
	/**
	 * Rebuilds the colour from the four integer ARGB values. ARGB refresh is skipped because those
	 * sliders are the source of the change.
	 */
	private ColorComponent.ColorComponentValueChangedListener rgbListener = new ColorComponent.ColorComponentValueChangedListener() {
		@Override
		public void change(ColorComponent cc, int value) {
			int a = alpha.getValue();
			int r = red.getValue();
			int g = green.getValue();
			int b = blue.getValue();
			int newColor = Color.argb(a, r,g,b);
			
			chosenColor = newColor;
			refreshColor(false, true, true);
		}
	};
	
	/**
	 * Uses raw slider fractions rather than rounded percents. For example, c=0.2 and k=0.5 give
	 * r=round(0.8*255*0.5)=102. Alpha is forced to 255, so any edit here makes the colour opaque.
	 * CMYK refresh is skipped so the sliders being dragged are not snapped.
	 */
	private ColorComponent.ColorComponentValueChangedListener cmykListener = new ColorComponent.ColorComponentValueChangedListener() {
		@Override
		public void change(ColorComponent cc, int value) {
			float c = cCmyk.getSlider().getSliderPosition();
			float m = mCmyk.getSlider().getSliderPosition();
			float y = yCmyk.getSlider().getSliderPosition();
			float k = kCmyk.getSlider().getSliderPosition();
			int r = Math.round((1-c)*255f*(1-k));
			int g = Math.round((1-m)*255f*(1-k));
			int b = Math.round((1-y)*255f*(1-k));
			int newColor = Color.argb(255, r,g,b);
			
			chosenColor = newColor;
			refreshColor(true, true, false);
		}
	};
	
	/**
	 * Forwards the Runnable with the "show_dialog" message.
	 */
	public static void showDialog(Runnable clickedAtOk) {
		Message.sync("show_dialog", 261, clickedAtOk);
	}
	
	@Override
	public void preShowInit() {
		isColorChosen = false;
		refreshColor(true, true, true);
	}
	
	/**
	 * argb rewrites the four channel sliders, preview updates the swatch and hex text, and cmyk
	 * recomputes the four CMYK sliders.
	 */
	private void refreshColor(boolean argb, boolean preview, boolean cmyk) {
		if(argb) {
			alpha.setValue(Color.alpha(chosenColor));
			red.setValue(Color.red(chosenColor));
			green.setValue(Color.green(chosenColor));
			blue.setValue(Color.blue(chosenColor));
		}
		
		if(preview) {
			RenderUtils.updateViewColor(colorPickerPreview, chosenColor);
			argbValueView.setText(RenderUtils.getArgbString(chosenColor));
		}
		
		if(cmyk) {
			float r = Color.red(chosenColor)/255f;
			float g = Color.green(chosenColor)/255f;
			float b = Color.blue(chosenColor)/255f;
			
			float c = 0;
			float m = 0;
			float y = 0;
			// K is 1 minus the brightest channel. For black, k=1 and c, m and y stay 0, which
			// avoids dividing by 1-k=0. For example, (255,128,0) gives k=0, c=0, m about 0.498 and
			// y=1, which rounds to C0 M50 Y100 K0.
			float k = 1-Math.max(Math.max(r, g), b);
			
			if(k<1) {
				c = (1-r-k)/(1-k);
				m = (1-g-k)/(1-k);
				y = (1-b-k)/(1-k);
			}
			
			cCmyk.setValue(Math.round(c*100));
			mCmyk.setValue(Math.round(m*100));
			yCmyk.setValue(Math.round(y*100));
			kCmyk.setValue(Math.round(k*100));
		}
	}
	
	public int getChosenColor() {
		return chosenColor;
	}
	
	public ColorPaletteDialog(Context context) {
		super(context);
	}

	@Override
	public void init() {
		baseInit(R.layout.color_dialog);
		
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabHost.TabSpec base1 = tabHost.newTabSpec("rgb").setIndicator(RenderUtils.createTabView(getContext(), R.string.colorTabRgb)).setContent(R.id.color_rgb);
		TabHost.TabSpec base2 = tabHost.newTabSpec("cmyk").setIndicator(RenderUtils.createTabView(getContext(), R.string.colorTabCmyk)).setContent(R.id.color_cmyk);
		TabHost.TabSpec base3 = tabHost.newTabSpec("palette").setIndicator(RenderUtils.createTabView(getContext(), R.string.colorTabPalette)).setContent(R.id.color_palletes);
		// The palette tab is added first, so tab 0 opens on the palettes.
		tabHost.addTab(base3);
		tabHost.addTab(base1);
		tabHost.addTab(base2);
        tabHost.setCurrentTab(0);
        
        alpha = ColorComponent.alphaComponent(findViewById(R.id.colorComponentAlpha), rgbListener);
        red = ColorComponent.redComponent(findViewById(R.id.colorComponentRed), rgbListener);
        green = ColorComponent.greenComponent(findViewById(R.id.colorComponentGreen), rgbListener);
        blue = ColorComponent.blueComponent(findViewById(R.id.colorComponentBlue), rgbListener);
        
        argbValueView = (TextView)findViewById(R.id.colorArgbValue);
        Button applyArgb = (Button)findViewById(R.id.colorArgbApplyButton);
        applyArgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFromArgbText();
			}
		});
        
        colorPalette = (ColorPalette)findViewById(R.id.colorPickerPalette);
        // Must run before updatePalette, which indexes into palettes.
        initDefaultPalettes();
		updatePalette();
		
		Button nextPalette = (Button)findViewById(R.id.colorNextPalette);
		Button prevPalette = (Button)findViewById(R.id.colorPrevPalette);
		nextPalette.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// May step past either end; updatePalette wraps the index.
				GraphicsConfig.paletteIndex++;
				updatePalette();
			}
		});
		
		prevPalette.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphicsConfig.paletteIndex--;
				updatePalette();
			}
		});
		
		colorPalette.addListener(new ColorPalette.ColorPickerListener() {
			@Override
			public void touchedAt(int x, int y) {
				
			}
			
			@Override
			public void colorSelected(ColorPalette palette, int selectedColor) {
				updateFromPalette(selectedColor);
			}
		});
		
		colorPickerPreview = findViewById(R.id.colorPickerColorPreview);
		
		Button transparentBtn = (Button)findViewById(R.id.colorPickerNoColor);
		transparentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateFromTransparent();
			}
		});
		
		Button addColor = (Button)findViewById(R.id.colorPickerAddColorButton);
		addColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the colour and the user palette bitmap through static fields. When that
				// dialog finishes, the palette view is redrawn and the bitmap is stored back as a
				// string in GraphicsConfig.
				UserPaletteDialog.colorToSet = chosenColor;
				UserPaletteDialog.bitmapToEdit = palettes[palettes.length-1];
				UserPaletteDialog.showDialog(new Runnable() {
					
					@Override
					public void run() {
						colorPalette.invalidate();
						GraphicsConfig.userPalette = PaletteGenerator.userPaleteToString(palettes[palettes.length-1]);
					}
				});
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isColorChosen = true;
				cancel();
			}
		});

		// The CMYK components are created last. refreshColor and cmykListener use them, so
		// preShowInit must not run before init.
		cCmyk = ColorComponent.cCmykComponent(findViewById(R.id.colorComponentC), cmykListener);
		mCmyk = ColorComponent.mCmykComponent(findViewById(R.id.colorComponentM), cmykListener);
		yCmyk = ColorComponent.yCmykComponent(findViewById(R.id.colorComponentY), cmykListener);
		kCmyk = ColorComponent.kCmykComponent(findViewById(R.id.colorComponentK), cmykListener);
	}
	
	/**
	 * Adds "#" in front and parses with Color.parseColor, so six-digit RGB and eight-digit ARGB
	 * hex are accepted; for example "80FF0000" is half-transparent red. On a parse failure the
	 * field is restored from chosenColor.
	 */
	private void updateFromArgbText() {
		String argbStr = argbValueView.getText().toString();
		try {
			chosenColor = Color.parseColor("#"+argbStr);
			refreshColor(true, true, true);
		} catch (Exception e) {
			argbValueView.setText(RenderUtils.getArgbString(chosenColor));
		}
	}
	
	private void updateFromPalette(int selectedColor) {
		chosenColor = selectedColor;
		refreshColor(true, true, true);
	}

	/**
	 * TRANSPARENT has every channel at 0, so the CMYK sliders then read K 100.
	 */
	private void updateFromTransparent() {
		chosenColor = Color.TRANSPARENT;
		
		refreshColor(true, true, true);
	}
	
	/**
	 * Builds 400x200 bitmaps; the interpolation anchors sit at 90 % of each side, that is (360,
	 * 180). The fourth bitmap is rebuilt from the saved user palette string.
	 */
	private void initDefaultPalettes() {
		//palette
		float w = 400f;
		float h = 200f;
		
		int width = Math.round(w);
		int height = Math.round(h);
		
		int interX1 = Math.round(0.9f*w);
		int interY1 = Math.round(0.9f*h);
		
		int interX2 = Math.round(0.9f*w);
		int interY2 = Math.round(0.9f*h);
		
		palettes = new Bitmap[4];
		palettes[0] = PaletteGenerator.generateBasicRectPalette(width, height);
		
		palettes[1] = PaletteGenerator.generateInterpolatedPaletteRects(width, height,
				new int[][]{
				 new int[]{0,0,Color.RED},
				 new int[]{interX1,0,Color.GREEN},
				 new int[]{interX1,interY1,Color.BLUE},
				 new int[]{0,interY1,Color.BLACK},
				});
		
		palettes[2] = PaletteGenerator.generateInterpolatedPaletteRects(width, height,
				new int[][]{
				 new int[]{0,0,Color.WHITE},
				 new int[]{interX2,interY2,Color.BLACK},
				 new int[]{interX2,interY2,Color.BLACK},
				});
		
		palettes[3] = PaletteGenerator.generateUserPalette(width, height, GraphicsConfig.userPalette);
	}
	
	/**
	 * Wraps the shared index, so 4 becomes 0 and -1 becomes 3 with four palettes.
	 */
	private void updatePalette() {
		if(GraphicsConfig.paletteIndex >= palettes.length) GraphicsConfig.paletteIndex = 0;
		if(GraphicsConfig.paletteIndex < 0) GraphicsConfig.paletteIndex = palettes.length-1;
		colorPalette.setBitmap(palettes[GraphicsConfig.paletteIndex]);
		colorPalette.invalidate();
	}
}
