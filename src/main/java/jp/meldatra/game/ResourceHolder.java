/*
 * Declares hooks for setting up resources against a graphics context and destroying them.
 */
package jp.meldatra.game;

public interface ResourceHolder{
	void setupResource(GraphicsContext gcx);
	void destroy();
}
