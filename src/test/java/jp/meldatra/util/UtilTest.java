/*
 * Checks four static helpers under Robolectric: the MathUtil sine table and rand range, HSVColor's
 * HSV-to-RGB result, SoundDriver's enable switch and release against a shadowed SoundPool, and
 * Dbg's level filter as ShadowLog records it.
 */
package jp.meldatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.util.Log;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.lorrinix.unagi.gorilla.R;
import jp.meldatra.math.MathUtil;
import jp.meldatra.sound.SoundDriver;

/** The helpers the game rests on: sine table, HSV tint, sound effects, log levels. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void sinHas1024StepsATurnAndWraps() {
		MathUtil.initialize();
		assertEquals(0f, MathUtil.sin(0), 1e-6f);
		assertEquals(1f, MathUtil.sin(256), 1e-6f);
		assertEquals(-1f, MathUtil.sin(768), 1e-6f);
		// 5*1024+256 wraps to step 256, a quarter turn, and -256 lands on step 768, so negative
		// angles wrap too.
		assertEquals(1f, MathUtil.sin(1024 * 5 + 256), 1e-6f);
		assertEquals(-1f, MathUtil.sin(-256), 1e-6f);
		for (int i = 0; i < 100; i++) {
			int r = MathUtil.rand(3);
			assertTrue(r >= 0 && r < 3);
		}
	}

	@Test
	public void hsvIsWhiteByDefaultAndClampsSaturation() {
		HSVColor col = new HSVColor();
		assertEquals(0xffffff, col.getRGB());
		col.set(0, 1f, 1f);
		assertEquals(0xff0000, col.getRGB());
		// 1.7 is held at 1, so the colour stays pure red.
		col.setS(1.7f);
		assertEquals(0xff0000, col.getRGB());
		col.setS(0.3f);
		// At S=0.3 green and blue are 255*(1-0.3)=178.5, truncated to 178=0xb2, while red stays
		// 0xff.
		assertEquals(0xffb2b2, col.getRGB());
		col.set(120, 1f, 1f);
		assertEquals(0x00ff00, col.getRGB());
	}

	@Test
	public void soundEffectsPlayOnlyWhileEnabledAndNotAfterRelease() throws Exception {
		SoundDriver.initialize(3, 5);
		SoundDriver.loadSE(RuntimeEnvironment.getApplication(), 3, R.raw.gorilla_title, 2);
		// The pool is a private static field, read by reflection so its shadow can report what was
		// played.
		Field f = SoundDriver.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(null);
		SoundDriver.setEnable(false);
		SoundDriver.playSE(3);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.gorilla_title));
		SoundDriver.setEnable(true);
		SoundDriver.playSE(3);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.gorilla_title));
		SoundDriver.release();
		// Playing after release, and releasing twice, need only return without throwing.
		SoundDriver.playSE(3);
		SoundDriver.release();
	}

	@Test
	public void logLevelsFilterTheLog() {
		Util.setupDebug();
		Dbg.i("info");
		Dbg.setLogLevel(1);
		Dbg.w("warn");
		Dbg.e("error");
		Dbg.setLogLevel(0);
		Dbg.e("none");
		// Only info and error reach the log: level 1 drops the warning but keeps the error, and
		// level 0 drops everything.
		assertEquals(2, ShadowLog.getLogsForTag("meldatra").size());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("meldatra").get(1).type);
		Dbg.setLogLevel(3);
	}
}
