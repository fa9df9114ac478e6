/*
 * Runs the game under the test runner as a playable session: it boots a 720 x 1200 screen, replays
 * timed taps from the taps property, runs until the seconds property has elapsed, and prints the
 * final scene, the last frame's sprite count and the high score.
 */
package jp.lorrinix.unagi.gorilla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): plays the game as its users do.
 * mvn test -Dtest=Start [-Dtaps="ms:x,y ..."] [-Dseconds=N]
 * Each tap is given in virtual-screen coordinates (480 x 800) at ms after the title shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		GameHost host = new GameHost(720, 1200);
		long t0 = System.currentTimeMillis();
		String taps = System.getProperty("taps", "").trim();
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			// "1500:240,550" splits into ms 1500, x 240 and y 550.
			String[] p = tap.split("[:,]");
			// Waits until that many ms after the title shows; if that time has already passed, the
			// pause returns at once.
			host.pause(t0 + Long.parseLong(p[0]) - System.currentTimeMillis());
			System.out.println("tap " + p[1] + "," + p[2] + " in " + host.scene().getName());
			host.tap(Float.parseFloat(p[1]), Float.parseFloat(p[2]));
		}
		// seconds also counts from t0 and defaults to 5; taps scheduled later than that still run
		// first.
		host.pause(t0 + Long.parseLong(System.getProperty("seconds", "5")) * 1000 - System.currentTimeMillis());
		System.out.println("scene: " + host.scene().getName() + ", last frame drew "
				+ host.mGLThread.lastFrameSprites() + " sprites, high score "
				+ Resources.getInstance().getHiscore());
		host.finish();
	}
}
