/*
 * Batches sprites that share one texture into quads and renders them with a single indexed
 * glDrawElements call from OpenGL ES 1.1 buffer objects. setupVertex allocates the vertex and
 * index buffers at full capacity. setTexture supplies the texture ID and the size used to
 * normalise pixel texture coordinates, and setBlendType picks normal or additive blending. Each
 * frame, begin clears the queue and addSprite stores pixel rectangles with an optional colour.
 * draw then sorts by descending priority, builds four vertices and six indices per sprite, uploads
 * the used prefix and draws triangles in a screen projection with its origin at the top-left.
 * reset deletes the buffers so they can be rebuilt.
 */
package jp.meldatra.game;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL11;

import jp.meldatra.util.Dbg;

public class SpriteBatchVB
{
	public static final int BLEND_TYPE_NORMAL = 0;
	public static final int BLEND_TYPE_ADD = 1;
	
	public static final int MAX_DRAW_NUM = 1024*16;
	
	static final int BUFFER_ID_VERTEX = 0;
	static final int BUFFER_ID_INDEX = 1;
	
	/**
	 * mNumCommand counts commands since the last begin and stays at or below mMaxImageChip.
	 */
	private int mMaxImageChip;
	private int mNumCommand;
	private DrawCommand2D[] mDrawCommands = null;

	private int mVtxBufferObjID;
	private int mIdxBufferObjID;

	/**
	 * Only draw reads this value; anything other than BLEND_TYPE_ADD is drawn with normal
	 * blending.
	 */
	private int mBlendType;
	
	//頂点サイズは、
	//"vec2 vertex + vec2 texture + vec4 color"
	//Stride = 32Byte = 8floatである。
	static final int VTX_STRUCT_SIZE = 32;
	
	
	/**
	 * The NIO buffers wrap the arrays, so filling vtxArray and idxArray is what gets uploaded.
	 */
	FloatBuffer vtxBuf;
	float[] vtxArray = null;
	int vtxBufTotalSize;
	
	ShortBuffer idxBuf;
	short[] idxArray = null;
	int idxBufTotalSize;

	/**
	 * These are set by setTexture, and mTexWidth and mTexHeight become the divisors for texture
	 * coordinates. setTexture must therefore run before any draw that has queued sprites.
	 */
	private int mTexID;
	private String mTexName;
	float mTexWidth;
	float mTexHeight;
	
	
	public SpriteBatchVB()
	{
		setup(1024);
	}

	public SpriteBatchVB(int maxImageChip)
	{
        setup(maxImageChip);
	}

	
	private void setup(int maxImageChip)
	{
		mVtxBufferObjID = 0;
		mIdxBufferObjID = 0;
		
		mMaxImageChip = maxImageChip;
		mDrawCommands = new DrawCommand2D[mMaxImageChip];
		for(int i = 0; i < mDrawCommands.length; i++)
		{
			mDrawCommands[i] = new DrawCommand2D();
		}
		mNumCommand = 0;
		
		
		vtxArray = new float[maxImageChip*4*VTX_STRUCT_SIZE];
		idxArray = new short[maxImageChip*6];
        
        vtxBuf = FloatBuffer.wrap(vtxArray);
        idxBuf = ShortBuffer.wrap(idxArray);
        
		// These are byte totals for glBufferData; for example 1024 sprites give 1024*4*32 = 131072
		// vertex bytes and 1024*6*2 = 12288 index bytes.
		vtxBufTotalSize = maxImageChip*4*VTX_STRUCT_SIZE;
		idxBufTotalSize = maxImageChip*6*Short.SIZE/8;
		
		mBlendType = BLEND_TYPE_NORMAL;
	}

	/**
	 * 頂点データバッファの確保
	 */
	public void setupVertex(GraphicsContext gcx)
	{
		GL11 gl = gcx.getGL11();

		int[] buffer= new int[1];

		//インデックスバッファ＃１の作成
		gl.glGenBuffers(1, buffer, 0);
		mIdxBufferObjID = buffer[0];
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIdxBufferObjID);
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, idxBufTotalSize, idxBuf, GL11.GL_DYNAMIC_DRAW);

		//バーテックスバッファ＃１の作成
		gl.glGenBuffers(1, buffer, 0);
		mVtxBufferObjID = buffer[0];
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVtxBufferObjID);
		// Full-capacity storage is allocated here; draw later overwrites only a prefix, which must
		// fit within it.
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vtxBufTotalSize, vtxBuf, GL11.GL_DYNAMIC_DRAW);
		
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	public void reset(GraphicsContext gcx)
	{
		GL11 gl = gcx.getGL11();

		int[] buffer= new int[1];
		
		// The IDs return to 0 after deletion, so a second reset deletes nothing and setupVertex
		// can allocate afresh.
		if (mIdxBufferObjID > 0)
		{
			buffer[0] = mIdxBufferObjID;
			gl.glDeleteBuffers(1, buffer, 0);
			mIdxBufferObjID = 0;
		}
		if (mVtxBufferObjID > 0)
		{
			buffer[0] = mVtxBufferObjID;
			gl.glDeleteBuffers(1, buffer, 0);
			mVtxBufferObjID = 0;
		}
		
		
	}

	public void setTexture(Texture tex)
	{
		mTexID = tex.getTextureID();
		// Width and height are kept as floats, so the division in draw yields fractions; for
		// example u 32 over width 128 gives 0.25.
		mTexWidth = tex.getWidth();
		mTexHeight = tex.getHeight();
	}

	public void setBlendType(int blend)
	{
		mBlendType = blend;
	}
	
    public void begin()
    {
    	mNumCommand = 0;
    }
    
    
    public void draw(GraphicsContext gcx)
    {
    	// An empty batch returns before sorting, uploading or changing any GL state.
    	if(mNumCommand == 0){
    		return;
    	}

		GL11 gl = gcx.getGL11();

    	// Sorting reorders the command slots themselves, so vertex order follows priority. With
    	// depth testing off, later quads cover earlier ones.
    	sortCommand();
		
		//バッファの中身を更新
		int vtxBufSize = (mNumCommand*4*VTX_STRUCT_SIZE);
		// Each sprite adds six indices and 4*32 = 128 vertex bytes; for example 10 sprites upload
		// 1280 bytes and draw 60 indices.
		int idxBufnum = mNumCommand*6;
		// Sprite i fills floats from 32*i onward. Its four vertices of x, y, s, t, r, g, b, a come
		// in the order top-left, top-right, bottom-left, bottom-right, all with one colour.
		for(int i=0; i < mNumCommand; i++)
		{
			//1頂点8float × 4頂点
			int v = i*32;
			
			vtxArray[v + 0 + 0] = mDrawCommands[i].x;
			vtxArray[v + 0 + 1] = mDrawCommands[i].y;
			// Pixel texture coordinates become fractions by dividing by the texture size; for
			// example u 32 and tw 16 on a 128-wide texture give s from 0.25 to 0.375.
			vtxArray[v + 0 + 2] = mDrawCommands[i].u/mTexWidth;
			vtxArray[v + 0 + 3] = mDrawCommands[i].v/mTexHeight;
			
			vtxArray[v + 0 + 4] = mDrawCommands[i].r;
			vtxArray[v + 0 + 5] = mDrawCommands[i].g;
			vtxArray[v + 0 + 6] = mDrawCommands[i].b;
			vtxArray[v + 0 + 7] = mDrawCommands[i].a;

			vtxArray[v + 8 + 0] = mDrawCommands[i].x + mDrawCommands[i].w;
			vtxArray[v + 8 + 1] = mDrawCommands[i].y;
			vtxArray[v + 8 + 2] = (mDrawCommands[i].u+mDrawCommands[i].tw)/mTexWidth;
			vtxArray[v + 8 + 3] = mDrawCommands[i].v/mTexHeight;
			
			vtxArray[v + 8 + 4] = mDrawCommands[i].r;
			vtxArray[v + 8 + 5] = mDrawCommands[i].g;
			vtxArray[v + 8 + 6] = mDrawCommands[i].b;
			vtxArray[v + 8 + 7] = mDrawCommands[i].a;

			vtxArray[v + 16 + 0] = mDrawCommands[i].x;
			vtxArray[v + 16 + 1] = mDrawCommands[i].y+mDrawCommands[i].h;
			vtxArray[v + 16 + 2] = mDrawCommands[i].u/mTexWidth;
			vtxArray[v + 16 + 3] = (mDrawCommands[i].v+mDrawCommands[i].th)/mTexHeight;
			
			vtxArray[v + 16 + 4] = mDrawCommands[i].r;
			vtxArray[v + 16 + 5] = mDrawCommands[i].g;
			vtxArray[v + 16 + 6] = mDrawCommands[i].b;
			vtxArray[v + 16 + 7] = mDrawCommands[i].a;
			
			vtxArray[v + 24 + 0] = mDrawCommands[i].x+mDrawCommands[i].w;
			vtxArray[v + 24 + 1] = mDrawCommands[i].y+mDrawCommands[i].h;
			vtxArray[v + 24 + 2] = (mDrawCommands[i].u+mDrawCommands[i].tw)/mTexWidth;
			vtxArray[v + 24 + 3] = (mDrawCommands[i].v+mDrawCommands[i].th)/mTexHeight;
			
			vtxArray[v + 24 + 4] = mDrawCommands[i].r;
			vtxArray[v + 24 + 5] = mDrawCommands[i].g;
			vtxArray[v + 24 + 6] = mDrawCommands[i].b;
			vtxArray[v + 24 + 7] = mDrawCommands[i].a;
			

			int idx = i*6;
			int startIndex = i*4;
			
			// Two triangles, (0,3,1) and (0,2,3), split the quad along its top-left to
			// bottom-right diagonal. Culling is disabled below, so their winding does not matter.
			idxArray[idx + 0] = (short)(startIndex + 0);
			idxArray[idx + 1] = (short)(startIndex + 3);
			idxArray[idx + 2] = (short)(startIndex + 1);
			idxArray[idx + 3] = (short)(startIndex + 0);
			idxArray[idx + 4] = (short)(startIndex + 2);
			idxArray[idx + 5] = (short)(startIndex + 3);
		}
		
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, mTexID);

		// Nearest filtering is set on the bound texture at every draw, so texels are sampled
		// without interpolation.
		gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        gl.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        
		//Projection Matrix
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
        // Bottom is the screen height and top is 0, which puts the origin at the top-left with y
        // growing downward.
        gl.glOrthof(0, gcx.getScreenWidth(), gcx.getScreenHeight(), 0, -100, 100);
		
		//2D描画の設定
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);

		// Additive mode adds src*alpha onto the destination without scaling it down. Otherwise the
		// usual src*alpha + dst*(1-alpha) applies.
		if(mBlendType == BLEND_TYPE_ADD){
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		}
		else{
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		
		gl.glDisable(GL11.GL_DITHER);

		gl.glDisable(GL11.GL_CULL_FACE);
		
		// MODULATE multiplies each texel by the vertex colour, so white 1,1,1,1 leaves the texture
		// unchanged and a lower alpha fades it.
		gl.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE , GL11.GL_MODULATE);

		
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
		
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVtxBufferObjID);
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, 0, vtxBufSize, vtxBuf);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIdxBufferObjID);
		// The index byte count is the number of indices times Short.SIZE/8, which is 2 bytes per
		// index.
		gl.glBufferSubData(GL11.GL_ELEMENT_ARRAY_BUFFER, 0, idxBufnum*Short.SIZE/8, idxBuf);
		
		int bufferStride 		= VTX_STRUCT_SIZE;
		int bufferPositionByte 	= 0;
		int bufferTextureByte   = 8;
		int bufferColorByte   	= 16;
		
		// With buffers bound, the pointer arguments are byte offsets inside each 32-byte vertex:
		// position at 0, texture coordinates at 8 and colour at 16.
		gl.glVertexPointer(2, GL11.GL_FLOAT, bufferStride, bufferPositionByte);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, bufferStride, bufferTextureByte);
		gl.glColorPointer(4, GL11.GL_FLOAT, bufferStride, bufferColorByte);
		
		// Every queued sprite goes out in this one call, sampling the single texture bound above.
		gl.glDrawElements(GL11.GL_TRIANGLES, idxBufnum, GL11.GL_UNSIGNED_SHORT, 0);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		
    }

    /**
     * スプライトを追加する
     * コマンドバッファが一杯の場合は、追加せずに警告を出す
     */
    public void addSprite(float x, float y, float w, float h, float u, float v, float tw, float th, int priority)
    {
    	int idx = mNumCommand;
    	// At capacity the sprite is dropped and only a warning is logged; stored values are
    	// truncated to int, so 12.8 becomes 12.
    	if(idx >= mMaxImageChip)
    	{
    		Dbg.w("SpriteBatch : command buffer over!");
    	}
    	else
    	{
        	mDrawCommands[idx].x = (int) x;
        	mDrawCommands[idx].y = (int) y;
        	mDrawCommands[idx].w = (int) w;
        	mDrawCommands[idx].h = (int) h;

        	mDrawCommands[idx].u = (int) u;
        	mDrawCommands[idx].v = (int) v;
        	mDrawCommands[idx].tw = (int) tw;
        	mDrawCommands[idx].th = (int) th;
        	
        	// The colour defaults to opaque white, so MODULATE shows the texture as it is.
        	mDrawCommands[idx].r = 1.0f;
        	mDrawCommands[idx].g = 1.0f;
        	mDrawCommands[idx].b = 1.0f;
        	mDrawCommands[idx].a = 1.0f;
        	mDrawCommands[idx].priority = priority;
        	mNumCommand ++;
    	}
    }
    
    /**
     * Same as the other overload, but with a caller-supplied RGBA tint that MODULATE multiplies
     * into the texels.
     */
    public void addSprite(float x, float y, float w, float h, float u, float v, float tw, float th, float r, float g, float b, float a, int priority)
    {
    	int idx = mNumCommand;
    	if(idx >= mMaxImageChip)
    	{
    		Dbg.w("SpriteBatch : command buffer over!");
    	}
    	else
    	{
        	mDrawCommands[idx].x = (int) x;
        	mDrawCommands[idx].y = (int) y;
        	mDrawCommands[idx].w = (int) w;
        	mDrawCommands[idx].h = (int) h;

        	mDrawCommands[idx].u = (int) u;
        	mDrawCommands[idx].v = (int) v;
        	mDrawCommands[idx].tw = (int) tw;
        	mDrawCommands[idx].th = (int) th;
        	
        	mDrawCommands[idx].r  = r;
        	mDrawCommands[idx].g  = g;
        	mDrawCommands[idx].b  = b;
        	mDrawCommands[idx].a  = a;
        	mDrawCommands[idx].priority = priority;
        	mNumCommand ++;
    	}
    }

    private void sortCommand()
    {
    	// Arrays.sort on objects is stable, so sprites of equal priority keep the order in which
    	// they were added.
    	Arrays.sort(mDrawCommands, 0, mNumCommand, cmp);
    }
    
    //優先度の降順
    private Comparator<DrawCommand2D> cmp = new Comparator<DrawCommand2D>()
    {
		
		// The order is descending: priority 3 sorts before 1, so the priority-1 sprite is drawn
		// later and appears over it.
		@Override
		public int compare(DrawCommand2D o1, DrawCommand2D o2) 
		{
			if(o1.priority < o2.priority){
				return 1;
			}else if(o1.priority > o2.priority){
				return -1;
			}
			else
			{
				return 0;
			}
		}
	};
	
	/**
	 * Holds a pixel-space rectangle, its source region in the texture, its tint and its sort key.
	 */
	static class DrawCommand2D
	{
    	int x, y;
    	int w, h;
    	int u, v;
    	int tw, th;
        int priority;
    	
        float r, g, b, a;
        
    }
}
