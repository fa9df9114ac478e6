/*
 * Draws text from a fixed-grid font texture by turning each character into a sprite queued on a
 * SpriteBatchVB, tinted with a shared colour and alpha. Callers prepare the batch with setup and
 * setTexture, then call begin, queue text through drawString or drawChar, and finish with draw.
 * Each of these calls is passed straight to the batch.
 */
package jp.meldatra.game;

import android.graphics.Color;

/**
 * デバグ用途の描画回路
 * 
 */
public class DebugDisplay {

	private SpriteBatchVB mBatch = new SpriteBatchVB();
	
	int fontWidth = 8;
	int fontHeight = 16;
	int numColumn = 16;
		
	float mR = 1f; 
	float mG = 1f; 
	float mB = 1f; 
	float mA = 1f;
	
	public void setup( final GraphicsContext gcx ) {
		mBatch.setupVertex( gcx );
	}

	public void reset( final GraphicsContext gcx ) {
		mBatch.reset( gcx );
	}

	public void setTexture( final Texture tex ) {
		mBatch.setTexture( tex );
	}

	public void setCharSize(int w, int h) {
		fontWidth = w;
		fontHeight = h;
	}

	/**
	 * Each colour byte is scaled into the 0..1 range; alpha is left unchanged.
	 */
	public void setRGB( int rgb ) {
		mR = Color.red(rgb) / 255.0f;
		mG = Color.green(rgb) / 255.0f;
		mB = Color.blue(rgb) / 255.0f;
	}

	public void setRGB( float r, float g, float b ) {
		mR = r;
		mG = g;
		mB = b;
	}

	public void setAlpha( float a ) {
		mA = a;
	}

	/**
	 * Glyphs start at the space character in a grid numColumn cells wide. For 'A' (0x41) idx is
	 * 33, which gives column 1 and row 2, so with 8x16 cells the source rect starts at 8,32. The
	 * cell is drawn scaled on screen but always read at its unscaled size.
	 */
	public void drawChar( int ch, int x, int y, int priority, float scale ) {
		
		int idx = ch - 0x20;
		
    	int ix = idx % numColumn;
    	int iy = idx / numColumn;
     	
		float sw = fontWidth*scale;
		float sh = fontHeight*scale;
    	mBatch.addSprite( x, y, sw, sh, 
    			fontWidth*ix, fontHeight*iy, fontWidth, fontHeight, 
    			mR, mG, mB, mA, priority );
	}

	public void begin() {
		mBatch.begin();
	}

	/**
	 * Advances one unscaled cell width per character.
	 */
	public void drawString( String str, int x, int y, int priority ) {
		int sx = x;

		for( int i=0; i<str.length(); i++ ) {
			drawChar( str.charAt(i), sx, y, priority, 1f );
			sx += fontWidth;
		}
	}

	
	public void drawString( String str, int x, int y, int priority, float scale ) {
		float sx = x;

		if( str != null ) {
		
			for( int i=0; i<str.length(); i++ ) {
				drawChar( str.charAt(i), (int)sx, y, priority, scale);
				// The position advances as a float and is truncated only when drawing, so rounding
				// does not build up along the string.
				sx += fontWidth*scale;
			}
		}
	}

	public void draw(final GraphicsContext gcx) {
		mBatch.draw(gcx);
	}
	
	
	
}
