/*
 * Drives the sprite, line and debug-text batches and the texture table against StubGL, which
 * records each GL call so tests can inspect the arguments. setUp gives a 480 x 800 virtual screen
 * and a 128 x 64 texture, clears the TextureTable singleton, and takes the setup calls so each
 * test sees only its own. Helpers read the uploaded vertex array, whether the colour array stays
 * enabled, and how many non-zero textures were bound.
 */
package jp.meldatra.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.lorrinix.unagi.gorilla.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SpriteBatchVB, SpriteBatchVBS, SpriteBatch, LineBatch, DebugDisplay, TextureTable, Texture. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
	StubGL stub = new StubGL();
	GraphicsContext gcx = new GraphicsContext();
	Texture tex = new Texture();

	@Before
	public void setUp() {
		gcx.setGL(stub.gl);
		gcx.setVirtualScreenSize(480, 800);
		tex.setBitmap(Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));
		tex.setup(gcx);
		TextureTable.destroyInstance();
		stub.take();
	}

	float[] vertices() {
		for (StubGL.Call c : stub.calls("glBufferSubData")) {
			// The vertex data is the first glBufferSubData on GL_ARRAY_BUFFER; its fourth argument
			// holds the floats.
			if (c.i(0) == GL11.GL_ARRAY_BUFFER) {
				return (float[]) c.args[3];
			}
		}
		return null;
	}

	/** Takes the calls so far and tells whether they leave the colour array on. */
	boolean colourArrayLeftOn() {
		boolean on = false;
		for (StubGL.Call c : stub.take()) {
			if (c.name.endsWith("ClientState") && c.i(0) == GL11.GL_COLOR_ARRAY) {
				// Only the last enable or disable of GL_COLOR_ARRAY decides the result.
				on = c.name.equals("glEnableClientState");
			}
		}
		return on;
	}

	int textureBinds() {
		int n = 0;
		for (StubGL.Call c : stub.calls("glBindTexture")) {
			// Binding 0 unbinds, so it is not counted.
			n += c.i(1) != 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void spriteBatchVBSortsByPriorityWithPositionUVAndTint() {
		// The batch has room for two sprites, so the third, added last, is dropped. That leaves 64
		// floats = 2 quads x 4 vertices x 8 values (x, y, u, v, r, g, b, a), and 12 indices are
		// drawn.
		SpriteBatchVB batch = new SpriteBatchVB(2);
		batch.setupVertex(gcx);
		batch.setTexture(tex);
		batch.begin();
		batch.addSprite(1, 2, 3, 4, 0, 0, 8, 8, 0.5f, 0.25f, 1f, 0.75f, 1);
		batch.addSprite(10.7f, 20, 32, 16, 32, 16, 16, 8, 5);
		batch.addSprite(0, 0, 1, 1, 0, 0, 1, 1, 9);
		batch.draw(gcx);
		float[] v = vertices();
		assertEquals(64, v.length);
		// priority 5 first: top-left, then bottom-right of the quad
		assertArrayEquals(new float[] { 10, 20, 0.25f, 0.25f, 1, 1, 1, 1 }, java.util.Arrays.copyOfRange(v, 0, 8), 0f);
		// Vertex 3 is the bottom-right corner: 10 + 32 = 42 and 20 + 16 = 36, u = (32 + 16) / 128
		// = 0.375 and v = (16 + 8) / 64 = 0.375. x 10.7 was cut to 10, and the untinted overload
		// gives colour 1,1,1,1.
		assertArrayEquals(new float[] { 42, 36, 0.375f, 0.375f }, java.util.Arrays.copyOfRange(v, 24, 28), 0f);
		// The priority-1 sprite follows with its own tint.
		assertArrayEquals(new float[] { 1, 2, 0, 0, 0.5f, 0.25f, 1f, 0.75f }, java.util.Arrays.copyOfRange(v, 32, 40), 0f);
		assertEquals(12, stub.calls("glDrawElements").get(0).i(1));
		// The normal blend uses one minus source alpha; the add type switches it to GL_ONE.
		assertEquals(GL10.GL_ONE_MINUS_SRC_ALPHA, stub.calls("glBlendFunc").get(0).i(1));
		batch.setBlendType(SpriteBatchVB.BLEND_TYPE_ADD);
		batch.draw(gcx);
		assertEquals(GL10.GL_ONE, stub.calls("glBlendFunc").get(1).i(1));
		// The colour array is disabled again after drawing.
		assertFalse(colourArrayLeftOn());
	}

	@Test
	public void textureTableLoadsBindsReloadsAndUnloads() {
		TextureTable table = TextureTable.getInstance();
		table.initialize(stub.gl);
		table.requestLoad("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		// requestLoad only queues the texture; the bind happens in loadAllRequest, and a second
		// call loads nothing new.
		assertEquals(0, textureBinds());
		table.loadAllRequest(stub.gl);
		assertEquals(1, textureBinds());
		assertEquals(table.mTexID[0], table.getTextureID("a"));
		table.loadAllRequest(stub.gl);
		assertEquals(1, textureBinds());
		table.onResume();
		table.onEveryFrame(stub.gl);
		// onResume marks the textures for reload, and the next onEveryFrame binds again.
		assertEquals(2, textureBinds());
		table.setActiveTexture(stub.gl, "a");
		assertEquals(GL10.GL_TEXTURE0, stub.calls("glActiveTexture").get(0).i(0));
		assertEquals(table.getTextureID("a"), stub.calls("glBindTexture").get(2).i(1));
		table.unload("a");
		// An unloaded name returns ID 0.
		assertEquals(0, table.getTextureID("a"));
		for (int i = 0; i < TextureTable.MAX_TEXTURE_NUM + 1; i++) {
			table.requestLoad("t" + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}
		// t0 reuses slot 0, freed by "a"; t32, the thirty-third request, gets no slot, and the
		// table reports 32 textures.
		assertEquals(table.mTexID[0], table.getTextureID("t0"));
		assertEquals(0, table.getTextureID("t32"));
		assertEquals(32, table.getTextureNum());
	}

	void loadTexturesAB() {
		TextureTable table = TextureTable.getInstance();
		table.initialize(stub.gl);
		table.requestLoad("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		table.requestLoad("b", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void spriteBatchVBSBindsOncePerTextureAndCrops() {
		loadTexturesAB();
		SpriteBatchVBS batch = new SpriteBatchVBS();
		batch.setupVertex(gcx);
		batch.begin();
		batch.setTexture("b");
		batch.addSprite(0, 0, 16, 16, 0, 32, 16, 8, 1);
		batch.setTexture("a");
		batch.addSprite(0, 0, 16, 16, 0, 0, 16, 16, 1);
		batch.setTexture("b");
		batch.addSprite(0, 0, 16, 16, 0, 0, 16, 16, 1);
		batch.draw(gcx);
		// Sprites on textures b, a, b cause only two binds but three draws.
		assertEquals(2, textureBinds());
		assertEquals(3, stub.calls("glDrawElements").size());
		List<StubGL.Call> crops = stub.calls("glTexParameteriv");
		// The crop of v 32, 16 x 8 from a 64-high texture is sent flipped: bottom edge 32 + 8 = 40
		// and height -8.
		assertArrayEquals(new int[] { 0, 40, 16, -8 }, (int[]) crops.get(1).args[2]);
		// glDrawElements ignores the crop: the texture matrix maps the quad onto v 32..40 of 64
		assertEquals(0.5f, stub.calls("glTranslatef").get(3).f(1), 0f);
		// 32/64 = 0.5 and 8/64 = 0.125.
		assertEquals(0.125f, stub.calls("glScalef").get(3).f(1), 0f);
	}

	@Test
	public void spriteBatchBindsOncePerTextureAndDrawsFlipped() {
		loadTexturesAB();
		new GLRenderer().setVirtualScreenSize(480, 800);
		SpriteBatch batch = new SpriteBatch();
		batch.begin();
		batch.addSprite(10, 20, 32, 16, 0, 0, 32, 16, 1, "a");
		batch.addSprite(10, 20, 32, 16, 0, 0, 32, 16, 1, "b");
		batch.addSprite(10, 20, 32, 16, 0, 0, 32, 16, 1, "a");
		batch.draw(stub.gl);
		assertEquals(2, textureBinds());
		// glDrawTexiOES counts y from the bottom: 800 - 20 - 16 = 764.
		assertEquals(764, stub.calls("glDrawTexiOES").get(0).i(1));
		List<StubGL.Call> units = stub.calls("glActiveTexture");
		// Texture unit 0 is active when the draw ends.
		assertEquals(GL10.GL_TEXTURE0, units.get(units.size() - 1).i(0));
	}

	@Test
	public void lineBatchAndDebugDisplay() {
		// The capacity is one line, so the second is dropped; each vertex holds x, y, r, g, b, a,
		// and 1.7 becomes 1.
		LineBatch lines = new LineBatch(1);
		lines.setupVertex(gcx);
		lines.begin();
		lines.addLine(1.7f, 2, 30, 40, 1, 0.5f, 0, 1);
		lines.addLine(0, 0, 1, 1, 1, 1, 1, 1);
		lines.draw(gcx);
		assertArrayEquals(new float[] { 1, 2, 1, 0.5f, 0, 1, 30, 40, 1, 0.5f, 0, 1 }, vertices(), 0f);
		StubGL.Call draw = stub.calls("glDrawElements").get(0);
		assertEquals(GL10.GL_LINES, draw.i(0));
		// Two vertices make one GL_LINES segment.
		assertEquals(2, draw.i(1));

		assertFalse(colourArrayLeftOn());
		DebugDisplay debug = new DebugDisplay();
		debug.setup(gcx);
		debug.setTexture(tex);
		debug.setRGB(0xff0000);
		debug.begin();
		debug.drawString("A", 10, 20, 0);
		// 0xff0000 gives the colour 1,0,0.
		debug.draw(gcx);
		// 'A' is cell 33: column 1, row 2 of 8 x 16 cells
		assertArrayEquals(new float[] { 10, 20, 8 / 128f, 32 / 64f, 1, 0, 0, 1 }, java.util.Arrays.copyOfRange(vertices(), 0, 8), 0f);
	}

	@Test
	public void entityDrawsItsChipCentredScaledAndTinted() {
		SpriteBatchVB batch = new SpriteBatchVB(2);
		batch.setupVertex(gcx);
		batch.setTexture(tex);
		batch.begin();
		Entity e = new Entity();
		// With no chip, nothing is added.
		e.draw(batch);
		e.mChip = new ImageChip(32, 16, 16, 8);
		e.setPosition(100, 50);
		e.mScale = 2f;
		e.mHSVCol.set(0, 1f, 1f);
		e.a = 0.5f;
		e.draw(batch);
		batch.draw(gcx);
		// The position is (100 - 16, 50 - 8) = (84,42) and the UVs are 32/128 and 16/64. Hue 0 at
		// full saturation gives red, and 6 indices means only one quad was added.
		assertArrayEquals(new float[] { 84, 42, 0.25f, 0.25f, 1, 0, 0, 0.5f }, java.util.Arrays.copyOfRange(vertices(), 0, 8), 0f);
		assertEquals(6, stub.calls("glDrawElements").get(0).i(1));
	}
}
