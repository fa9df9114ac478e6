/*
 * Stores a colour as hue, saturation and value, and converts it to packed RGB on demand with the
 * six-sector HSV formula.
 */
package jp.meldatra.util;

/**
 * HSV色 / HSV colour: h in degrees, s and v 0..1 (clamped when converted). Default white.
 */
public class HSVColor {
	float mH = 0f;
	float mS = 0f;
	float mV = 1f;

	public void set(float h, float s, float v) {
		mH = h;
		mS = s;
		mV = v;
	}

	public void setS(float s) {
		mS = s;
	}

	/**
	 * @return 0xRRGGBB
	 */
	public int getRGB() {
		float s = Math.max(0f, Math.min(1f, mS));
		float v = Math.max(0f, Math.min(1f, mV));
		// Hue is wrapped into 0..360 even when negative, then split into sector i and fraction f:
		// -60 becomes 300, which is sector 5, the default case.
		float h = (((mH % 360f) + 360f) % 360f) / 60f;
		int i = (int) h;
		float f = h - i;
		float p = v * (1f - s);
		float q = v * (1f - s * f);
		float t = v * (1f - s * (1f - f));
		float r, g, b;
		switch (i) {
			// Hue 0 at s=1, v=1 gives f=0, so r=v=1, g=t=0 and b=p=0, i.e. 0xFF0000.
			case 0: r = v; g = t; b = p; break;
			case 1: r = q; g = v; b = p; break;
			case 2: r = p; g = v; b = t; break;
			case 3: r = p; g = q; b = v; break;
			case 4: r = t; g = p; b = v; break;
			default: r = v; g = p; b = q; break;
		}
		// Channels are truncated, so 0.5 becomes 127.
		return ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | (int) (b * 255f);
	}
}
