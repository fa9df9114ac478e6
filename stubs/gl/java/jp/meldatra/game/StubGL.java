// Stand-in for the OpenGL ES 1.x driver (there is none under Robolectric): a java.lang.reflect.Proxy
// that implements GL10, GL11 and GL11Ext, hands out fresh names from glGen*, answers defaults
// elsewhere, and records every call with its arguments (arrays and buffers copied) so a run can
// tell what was drawn.
package jp.meldatra.game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StubGL implements InvocationHandler {
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		public int i(int n) {
			return ((Number) args[n]).intValue();
		}

		public float f(int n) {
			return ((Number) args[n]).floatValue();
		}
	}

	public final GL11 gl = (GL11) Proxy.newProxyInstance(StubGL.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);

	private final List<Call> mCalls = new ArrayList<Call>();
	private int mNextName = 1;

	@Override
	public synchronized Object invoke(Object proxy, Method m, Object[] args) {
		if (m.getDeclaringClass() == Object.class) {
			return m.getName().equals("equals") ? proxy == args[0]
					: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "StubGL";
		}
		Object[] rec = args == null ? new Object[0] : args.clone();
		if (m.getName().startsWith("glGen") && rec.length == 3 && rec[1] instanceof int[]) {
			for (int i = 0; i < (Integer) rec[0]; i++) {
				((int[]) rec[1])[(Integer) rec[2] + i] = mNextName++;
			}
		}
		// glBufferData / glBufferSubData give the byte count just before the buffer: keep those bytes
		for (int n = 0; n < rec.length; n++) {
			if (rec[n] instanceof int[]) {
				rec[n] = ((int[]) rec[n]).clone();
			} else if (rec[n] instanceof FloatBuffer) {
				float[] f = new float[(Integer) rec[n - 1] / 4];
				((FloatBuffer) rec[n]).duplicate().get(f);
				rec[n] = f;
			} else if (rec[n] instanceof ShortBuffer) {
				short[] s = new short[(Integer) rec[n - 1] / 2];
				((ShortBuffer) rec[n]).duplicate().get(s);
				rec[n] = s;
			}
		}
		mCalls.add(new Call(m.getName(), rec));
		Class<?> r = m.getReturnType();
		// Every boolean answer is false and every int 0, so glGetError reports no error and
		// glIsEnabled false, and glGetString gives null where a real driver reports its strings;
		// glGet* calls also leave their output arrays untouched.
		return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0
				: r == float.class ? (Object) 0f : null;
	}

	/** The recorded calls with that name, oldest first. */
	public synchronized List<Call> calls(String name) {
		List<Call> ret = new ArrayList<Call>();
		for (Call c : mCalls) {
			if (c.name.equals(name)) {
				ret.add(c);
			}
		}
		return ret;
	}

	/** The recorded calls, and forgets them. */
	public synchronized List<Call> take() {
		List<Call> ret = new ArrayList<Call>(mCalls);
		mCalls.clear();
		return ret;
	}
}
