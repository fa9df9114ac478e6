/*
 * Collects coloured line segments on the CPU and renders them all with a single glDrawElements
 * call from OpenGL ES 1.1 buffer objects. A caller first runs setupVertex with a current GL
 * context, which allocates vertex and index buffers sized for the full command capacity. Each
 * frame the caller then runs begin, any number of addLine calls and draw. draw expands each stored
 * command into two vertices of position plus colour in vtxArray and writes the matching index
 * pairs. It uploads only the used prefix with glBufferSubData and draws GL_LINES in a screen
 * projection with its origin at the top-left. reset deletes both buffers so setupVertex can build
 * them again.
 */
package jp.meldatra.game;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import jp.meldatra.util.Dbg;

public class LineBatch
{
	public static final int MAX_DRAW_NUM = 1024*16;
	
	static final int BUFFER_ID_VERTEX = 0;
	static final int BUFFER_ID_INDEX = 1;
	
	/**
	 * Capacity is fixed at construction; mNumCommand counts the entries filled since the last
	 * begin and never exceeds it.
	 */
	private int mMaxCommand;
	private int mNumCommand;
	
	
	/**
	 * Command slots are preallocated and reused every frame, so addLine allocates nothing.
	 */
	private DrawCommand2D[] mDrawCommands = null;

	private int mVtxBufferObjID;
	private int mIdxBufferObjID;

	//頂点サイズは、
	//"vec2 vertex + vec4 color"
	//Stride = 24Byte = pos:vec2 + color:vec4
	static final int VTX_STRUCT_SIZE = 24;
	
	
	/**
	 * vtxBuf and idxBuf wrap the arrays directly, so whatever is written into vtxArray and
	 * idxArray is what glBufferData and glBufferSubData read.
	 */
	FloatBuffer vtxBuf;
	float[] vtxArray = null;
	int vtxBufTotalSize;
	
	ShortBuffer idxBuf;
	short[] idxArray = null;
	int idxBufTotalSize;

	
	public LineBatch()
	{
		setup(1024);
	}

	public LineBatch(int maxNum)
	{
        setup(maxNum);
	}

	
	/**
	 * The byte totals come from maxNum; for example 1024 lines give 1024*2*24 = 49152 vertex bytes
	 * and 1024*2*2 = 4096 index bytes.
	 */
	private void setup(int maxNum)
	{
		mVtxBufferObjID = 0;
		mIdxBufferObjID = 0;
		
		mMaxCommand = maxNum;
		
		mDrawCommands = new DrawCommand2D[mMaxCommand];
		for(int i = 0; i < mDrawCommands.length; i++)
		{
			mDrawCommands[i] = new DrawCommand2D();
		}
		mNumCommand = 0;
				
		vtxArray = new float[mMaxCommand*2*VTX_STRUCT_SIZE];
		idxArray = new short[mMaxCommand*2];
        
        vtxBuf = FloatBuffer.wrap(vtxArray);
        idxBuf = ShortBuffer.wrap(idxArray);
        
		vtxBufTotalSize = (mMaxCommand*2*VTX_STRUCT_SIZE);
		idxBufTotalSize = (mMaxCommand*2*Short.SIZE/8);
		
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
		// Storage is allocated here at full capacity; draw only overwrites a prefix of it, so the
		// sizes it uploads must fit within these totals.
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, idxBufTotalSize, idxBuf, GL11.GL_DYNAMIC_DRAW);

		//バーテックスバッファ＃１の作成
		gl.glGenBuffers(1, buffer, 0);
		mVtxBufferObjID = buffer[0];
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVtxBufferObjID);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vtxBufTotalSize, vtxBuf, GL11.GL_DYNAMIC_DRAW);
		
		// Unbinding both targets leaves no buffer object bound once setup is done.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	public void reset(GraphicsContext gcx)
	{
		GL11 gl = gcx.getGL11();

		int[] buffer= new int[1];
		
		// The IDs are cleared to 0 after deletion, so a second reset, or a reset before
		// setupVertex, deletes nothing.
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


    public void begin()
    {
    	// Only the count is cleared; old command contents stay in the slots until later addLine
    	// calls overwrite them.
    	mNumCommand = 0;
    }
    
    
    public void draw(GraphicsContext gcx)
    {
    	// When no line was added, nothing is uploaded or drawn and no GL state is touched.
    	if(mNumCommand == 0){
    		return;
    	}

		GL11 gl = gcx.getGL11();

		int bufferStride 		= VTX_STRUCT_SIZE;
		int bufferPositionByte 	= 0;
		int bufferColorByte   	= 8;

		
		//バッファの中身を更新
		int vtxBufSize = (mNumCommand*bufferStride*2);
		// Each line takes two indices; for example 3 lines give 6 indices and 3*24*2 = 144 vertex
		// bytes.
		int idxBufnum = mNumCommand*2;

		// Line i fills floats 12*i to 12*i+11. That is the start vertex, then the end vertex, each
		// as x, y, r, g, b, a, both with the same colour.
		for(int i=0; i < mNumCommand; i++)
		{
			//1頂点6float × 2頂点
			int v = i*6*2;
			
			vtxArray[v + 0 + 0] = mDrawCommands[i].x0;
			vtxArray[v + 0 + 1] = mDrawCommands[i].y0;
			
			vtxArray[v + 0 + 2] = mDrawCommands[i].r;
			vtxArray[v + 0 + 3] = mDrawCommands[i].g;
			vtxArray[v + 0 + 4] = mDrawCommands[i].b;
			vtxArray[v + 0 + 5] = mDrawCommands[i].a;

			vtxArray[v + 6 + 0] = mDrawCommands[i].x1;
			vtxArray[v + 6 + 1] = mDrawCommands[i].y1;
			
			vtxArray[v + 6 + 2] = mDrawCommands[i].r;
			vtxArray[v + 6 + 3] = mDrawCommands[i].g;
			vtxArray[v + 6 + 4] = mDrawCommands[i].b;
			vtxArray[v + 6 + 5] = mDrawCommands[i].a;
			
			// Indices are sequential, so line i joins vertices 2i and 2i+1.
			int idx = i*2;
			int startIndex = i*2;
			
			idxArray[idx + 0] = (short)(startIndex + 0);
			idxArray[idx + 1] = (short)(startIndex + 1);
		}
		
				
		//2D描画の設定
		gl.glDisable(GL11.GL_TEXTURE_2D);
		
		//Projection Matrix
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
        // Bottom is the screen height and top is 0, so y grows downward and one unit equals one
        // pixel from the top-left corner.
        gl.glOrthof(0, gcx.getScreenWidth(), gcx.getScreenHeight(), 0, -100, 100);
    	
		//ModelView Matrix
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		
		// Standard alpha blending gives src*alpha + dst*(1-alpha).
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		
		gl.glDisable(GL11.GL_DITHER);

		gl.glDisable(GL11.GL_CULL_FACE);
		
			
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
		

		
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVtxBufferObjID);
		// Only the bytes for the current commands are written, into the storage created by
		// setupVertex.
		gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, 0, vtxBufSize, vtxBuf);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIdxBufferObjID);
		// Short.SIZE/8 converts the index count to bytes, 2 per index.
		gl.glBufferSubData(GL11.GL_ELEMENT_ARRAY_BUFFER, 0, idxBufnum*Short.SIZE/8, idxBuf);

		
		// With a buffer bound, the last argument is a byte offset. Position starts at 0 and colour
		// at 8, after the two position floats, both with a 24-byte stride.
		gl.glVertexPointer(2, GL11.GL_FLOAT, bufferStride, bufferPositionByte);
		gl.glColorPointer(4, GL11.GL_FLOAT, bufferStride, bufferColorByte);
		
		gl.glDrawElements(GL11.GL_LINES, idxBufnum, GL11.GL_UNSIGNED_SHORT, 0);
		gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
		

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		
    }

    /**
     * Coordinates are truncated to int when stored, so 10.9 becomes 10. Once capacity is reached
     * the line is dropped and only a warning is logged.
     */
    public void addLine(float x0, float y0, float x1, float y1, float r, float g, float b, float a)
    {
    	
    	int idx = mNumCommand;
    	if(idx >= mMaxCommand)
    	{
    		Dbg.w("SpriteBatch : command buffer over!");
    	}
    	else
    	{
        	mDrawCommands[idx].x0 = (int) x0;
        	mDrawCommands[idx].y0 = (int) y0;
        	mDrawCommands[idx].x1 = (int) x1;
        	mDrawCommands[idx].y1 = (int) y1;

        	mDrawCommands[idx].r  = r;
        	mDrawCommands[idx].g  = g;
        	mDrawCommands[idx].b  = b;
        	mDrawCommands[idx].a  = a;
        	mNumCommand ++;
    	}
    }
	/**
	 * Holds one line's endpoints in integer screen units and its RGBA colour.
	 */
	static class DrawCommand2D
	{
    	int x0, y0;
    	int x1, y1;
        float r, g, b, a;
        
    }
}
