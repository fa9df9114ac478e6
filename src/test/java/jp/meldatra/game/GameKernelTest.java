/*
 * Checks GameKernel scene switching, pause and timing, GLRenderer setup and frame drawing, and
 * TouchData per-frame flags. It uses small stub scenes and a ResourceHolder that records the
 * GraphicsContext it is given. setUp replaces the kernel singleton so scenes and counts start
 * fresh in every test.
 */
package jp.meldatra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameKernel, GLRenderer and TouchData. */
@RunWith(RobolectricTestRunner.class)
public class GameKernelTest {
	/**
	 * Counts enters and updates, and keeps each context it is drawn with.
	 */
	static class CountScene extends Scene {
		int enters;
		int updates;
		final List<GraphicsContext> draws = new ArrayList<GraphicsContext>();

		public void onEnter() {
			enters++;
		}

		public void onUpdate() {
			updates++;
		}

		public void onDraw(GraphicsContext gcx) {
			draws.add(gcx);
		}
	}

	static class Holder implements ResourceHolder {
		GraphicsContext setup;

		public void setupResource(GraphicsContext gcx) {
			setup = gcx;
		}

		public void destroy() {
		}
	}

	GameKernel kernel;
	CountScene a = new CountScene();
	CountScene b = new CountScene();
	Holder holder = new Holder();

	@Before
	public void setUp() {
		GameKernel.getInstance().setResourceHolder(holder);
		GameKernel.destroyInstance();
		kernel = GameKernel.getInstance();
		kernel.setResourceHolder(holder);
		kernel.addScene(0, a);
		kernel.addScene(1, b);
	}

	@Test
	public void sceneChangesOnTheNextUpdateAndUnknownIdsAreNotEntered() {
		kernel.changeScene(0);
		// changeScene is deferred: the scene stays null until the next update, which enters the
		// new scene and updates it in the same call.
		assertNull(kernel.getCurrentScene());
		kernel.update();
		assertSame(a, kernel.getCurrentScene());
		assertEquals(1, a.enters);
		assertEquals(1, a.updates);
		kernel.changeScene(7);
		kernel.update();
		// An unknown id 7 leaves scene a current and does not enter it again.
		assertSame(a, kernel.getCurrentScene());
		assertEquals(1, a.enters);
	}

	@Test
	public void delayedChangesWaitFramesOrMilliseconds() throws Exception {
		kernel.changeScene(0);
		kernel.update();
		kernel.changeSceneDelayedFR(1, 2);
		kernel.update();
		kernel.update();
		// With a delay of 2 frames, two more updates stay on a and the third switches to b.
		assertSame(a, kernel.getCurrentScene());
		kernel.update();
		assertSame(b, kernel.getCurrentScene());
		kernel.changeSceneDelayedMS(0, 80);
		kernel.update();
		assertSame(b, kernel.getCurrentScene());
		Thread.sleep(100);
		kernel.update();
		// A millisecond delay switches only on the first update after 80 ms have passed.
		assertSame(a, kernel.getCurrentScene());
		assertEquals(2, a.enters);
	}

	@Test
	public void pauseSkipsOnUpdateAndTimingIsKept() throws Exception {
		kernel.changeScene(0);
		kernel.update();
		kernel.setPause(true);
		Thread.sleep(30);
		kernel.update();
		// Paused updates skip onUpdate, but the elapsed time still counts the 30 ms.
		assertEquals(1, a.updates);
		assertTrue(kernel.getElapsedTime() >= 30);
		kernel.setGameLoopWait(500);
		int wait = kernel.getGameLoopWait();
		// The reported wait is at most the 500 that was set, and above 400.
		assertTrue(wait > 400 && wait <= 500);
		kernel.setPause(false);
		kernel.update();
		assertEquals(2, a.updates);
	}

	@Test
	public void rendererSetsUpResizesAndDrawsTheCurrentScene() {
		StubGL stub = new StubGL();
		GLRenderer renderer = new GLRenderer();
		renderer.setVirtualScreenSize(480, 800);
		assertFalse(renderer.isReady());
		renderer.onSurfaceCreated(stub.gl, null);
		// onSurfaceCreated makes isReady true and gives the holder a context that wraps the same
		// GL.
		assertTrue(renderer.isReady());
		assertSame(stub.gl, holder.setup.getGL10());
		renderer.onSurfaceChanged(stub.gl, 720, 1200);
		StubGL.Call viewport = stub.calls("glViewport").get(0);
		// The viewport takes the real 720 x 1200 size, while the context keeps the 480 x 800
		// virtual size.
		assertEquals(720, viewport.i(2));
		assertEquals(1200, viewport.i(3));
		assertEquals(480, holder.setup.getScreenWidth());
		assertEquals(800, holder.setup.getScreenHeight());
		kernel.changeScene(1);
		kernel.update();
		renderer.onDrawFrame(stub.gl);
		// Only the current scene b is drawn, and it gets the holder's context.
		assertSame(holder.setup, b.draws.get(0));
		assertTrue(a.draws.isEmpty());
	}

	@Test
	public void draw2DImageCropsAndFlipsY() {
		StubGL stub = new StubGL();
		new GLRenderer().setVirtualScreenSize(480, 800);
		GLRenderer.draw2DImage(stub.gl, 10f, 20f, 64f, 32f, 8, 16, 24, 32);
		GLRenderer.draw2DImage(stub.gl, 10, 20, 64, 32, 8, 16, 24, 32);
		for (StubGL.Call crop : stub.calls("glTexParameteriv")) {
			// The float and int forms send the same crop: v 16 + 32 = 48, with height -32 to flip
			// it.
			assertEquals(java.util.Arrays.toString(new int[] { 8, 48, 24, -32 }), java.util.Arrays.toString((int[]) crop.args[2]));
		}
		assertEquals(748f, stub.calls("glDrawTexfOES").get(0).f(1), 0f);
		// y counts from the bottom: 800 - 20 - 32 = 748.
		assertEquals(748, stub.calls("glDrawTexiOES").get(0).i(1));
	}

	@Test
	public void touchPointsTrackEachFrame() {
		TouchData td = new TouchData();
		td.onTouchDown(100, 200);
		TouchPoint tp = td.getCurrentTouchPoint();
		// down is set only for the frame the touch began; nextTouchPoint clears it but the touch
		// continues.
		assertTrue(tp.down && tp.isTouch() && tp.vx == 0);
		td.nextTouchPoint();
		tp = td.getCurrentTouchPoint();
		assertFalse(tp.down);
		assertTrue(tp.isTouch());
		td.onTouchMove(112, 190);
		assertTrue(tp.move);
		assertEquals(12f, tp.vx, 0f);
		// The move from (100,200) to (112,190) gives vx 12 and vy -10.
		assertEquals(-10f, tp.vy, 0f);
		td.nextTouchPoint();
		td.onTouchUp(112, 190);
		tp = td.getCurrentTouchPoint();
		assertTrue(tp.up);
		assertFalse(tp.isTouch());
		td.nextTouchPoint();
		// On the frame after up, no touch is reported.
		assertFalse(td.getCurrentTouchPoint().isTouch());
	}
}
