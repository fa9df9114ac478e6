package jp.meldatra.game;

/**
 * setupResource receives the graphics context; destroy takes no arguments at all.
 */
public interface ResourceHolder{
	void setupResource(GraphicsContext gcx);
	void destroy();
}
