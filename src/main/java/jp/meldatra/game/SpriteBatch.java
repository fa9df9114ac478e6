/*
 * Queues textured sprite rectangles and draws them one by one through GLRenderer.draw2DImage after
 * sorting. begin clears the queue. addSprite stores a command, taking either a texture ID or a
 * name looked up in TextureTable. draw sorts the queue by descending priority, then ascending
 * texture ID, so commands sharing a texture sit together and the loop binds through TextureTable
 * only when the ID changes. draw enables texturing and blending and loads an identity modelview,
 * but leaves the projection as the caller set it.
 */
package jp.meldatra.game;

import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL11;

import jp.meldatra.util.Dbg;

public class SpriteBatch
{
	private int mMaxImageChip;
	private int mNumCommand;
	private DrawCommand2D[] mDrawCommands = null;
	
	public SpriteBatch()
	{
		setup(1024);
	}

	public SpriteBatch(int maxImageChip)
	{
        setup(maxImageChip);
	}

	
	private void setup(int maxImageChip)
	{
		mMaxImageChip = maxImageChip;
		mDrawCommands = new DrawCommand2D[mMaxImageChip];
		for(int i = 0; i < mDrawCommands.length; i++)
		{
			mDrawCommands[i] = new DrawCommand2D();
		}
		mNumCommand = 0;
	}

    public void begin()
    {
    	mNumCommand = 0;
    }
    
    public void draw(GL11 gl)
    {
        sortCommand();

		//テクスチャ設定
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glActiveTexture(GL11.GL_TEXTURE0);
		
		//2D描画の設定
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// The value -1 marks that no texture is bound yet, so the first command binds unless its
		// own ID is also -1.
		int currentTexName = -1;

		
		for(int i=0; i < mNumCommand; i++)
		{
			//テクスチャが変わった時だけバインドする
			if(currentTexName != mDrawCommands[i].texID){
				
				currentTexName = mDrawCommands[i].texID;
				TextureTable.getInstance().bind(gl, currentTexName);
			}

			GLRenderer.draw2DImage(gl, 
					mDrawCommands[i].x, mDrawCommands[i].y, 
					mDrawCommands[i].w, mDrawCommands[i].h, 
					mDrawCommands[i].u, mDrawCommands[i].v,
					mDrawCommands[i].tw, mDrawCommands[i].th);
			
		}
    }

    public void addSprite(float x, float y, float w, float h, float u, float v, float tw, float th, int priority, int texID)
    {
    	// Floats are truncated to int when stored; at capacity the sprite is dropped and only a
    	// warning is logged.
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
        	
        	mDrawCommands[idx].priority = priority;
        	mDrawCommands[idx].texID = texID;
        	mNumCommand ++;
    	}
    }

    public void addSprite(float x, float y, float w, float h, float u, float v, float tw, float th, int priority, String texName)
    {
    	addSprite(x, y, w, h, u, v, tw, th, priority, TextureTable.getInstance().getTextureID(texName));
    }

    private void sortCommand()
    {
    	// Only the filled prefix is sorted; slots past mNumCommand still hold data from earlier
    	// frames.
    	Arrays.sort(mDrawCommands, 0, mNumCommand, cmp);
    }
    
    //優先度の降順、同じ優先度ならテクスチャIDの昇順
    private Comparator<DrawCommand2D> cmp = new Comparator<DrawCommand2D>()
    {
		
		// Commands (priority 2, tex 5), (1, 3) and (2, 4) sort to (2, 4), (2, 5), (1, 3). Higher
		// priority draws first, so the priority-1 sprite ends up on top.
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
				if(o1.texID > o2.texID){
					return 1;
				}else if(o1.texID < o2.texID){
					return -1;
				}else{
					return 0;
				}
			}
		}
	};
	
	static class DrawCommand2D
	{
    	int x, y;
    	int w, h;
    	int u, v;
    	int tw, th;
        int priority;
    	int texID; 
	}
}
