/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of everything that has signals. Signals connect to slots given as
 * "name(Type, ...)" strings and call them by reflection when emitted.
 */
public class QSignalEmitter {
	/** One connection of a signal: a slot method on a receiver, or another signal. */
	private static final class Connection {
		final Object receiver;
		final Method method;
		final AbstractSignal signal;

		Connection(Object receiver, Method method, AbstractSignal signal) {
			this.receiver = receiver;
			this.method = method;
			this.signal = signal;
		}
	}

	/** Common part of all signals. */
	public static abstract class AbstractSignal {
		private final List<Connection> connections = new ArrayList<Connection>();

		/** The owner is not needed by the stand-in. */
		protected AbstractSignal(Object owner) {
		}

		/** Connects this signal to a slot of the receiver, e.g. "save()" or "setValue(int)". */
		public void connect(Object receiver, String slot) {
			connections.add(new Connection(receiver, findSlot(receiver, slot), null));
		}

		/** Connects this signal to another signal, which is emitted with the same arguments. */
		public void connect(AbstractSignal other) {
			connections.add(new Connection(null, null, other));
		}

		/** Drops every connection. */
		public boolean disconnect() {
			boolean had = !connections.isEmpty();
			connections.clear();
			return had;
		}

		/** Drops every connection to the receiver. */
		public boolean disconnect(Object receiver) {
			boolean had = false;
			for (int i = connections.size() - 1; i >= 0; i--)
				if (connections.get(i).receiver == receiver) {
					connections.remove(i);
					had = true;
				}
			return had;
		}

		/** Drops the connection to one slot of the receiver. */
		public boolean disconnect(Object receiver, String slot) {
			String name = slot.contains("(") ? slot.substring(0, slot.indexOf('(')).trim() : slot.trim();
			boolean had = false;
			for (int i = connections.size() - 1; i >= 0; i--) {
				Connection c = connections.get(i);
				if (c.receiver == receiver && c.method != null && c.method.getName().equals(name)) {
					connections.remove(i);
					had = true;
				}
			}
			return had;
		}

		/** Drops the connection to another signal. */
		public boolean disconnect(AbstractSignal other) {
			boolean had = false;
			for (int i = connections.size() - 1; i >= 0; i--)
				if (connections.get(i).signal == other) {
					connections.remove(i);
					had = true;
				}
			return had;
		}

		/** Calls each connected slot with as many of the arguments as it takes. */
		protected void emitArgs(Object... args) {
			for (Connection c : new ArrayList<Connection>(connections)) {
				if (c.signal != null) {
					c.signal.emitArgs(args);
					continue;
				}
				Object[] callArgs = new Object[c.method.getParameterCount()];
				System.arraycopy(args, 0, callArgs, 0, callArgs.length);
				try {
					c.method.invoke(c.receiver, callArgs);
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					if (t instanceof RuntimeException)
						throw (RuntimeException) t;
					if (t instanceof Error)
						throw (Error) t;
					throw new RuntimeException(t);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Finds a slot by name and argument types up the receiver's class chain, private ones too. */
	static Method findSlot(Object receiver, String slot) {
		String s = slot.trim();
		String name = s;
		String[] types = new String[0];
		int p = s.indexOf('(');
		if (p >= 0) {
			name = s.substring(0, p).trim();
			String inner = s.substring(p + 1, s.lastIndexOf(')')).trim();
			if (!inner.isEmpty()) {
				types = inner.split(",");
				for (int i = 0; i < types.length; i++)
					types[i] = simpleName(types[i]);
			}
		}
		Method byCount = null;
		for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(name) || m.getParameterCount() != types.length)
					continue;
				boolean same = true;
				Class<?>[] pt = m.getParameterTypes();
				for (int i = 0; i < pt.length; i++)
					if (!simpleName(pt[i].getName()).equals(types[i]) && !boxName(pt[i]).equals(types[i]))
						same = false;
				if (same) {
					m.setAccessible(true);
					return m;
				}
				if (byCount == null)
					byCount = m;
			}
		if (byCount != null) {
			byCount.setAccessible(true);
			return byCount;
		}
		throw new QNoSuchSlotException(receiver.getClass().getName() + "." + slot);
	}

	private static String simpleName(String type) {
		String t = type.trim();
		int g = t.indexOf('<');
		if (g >= 0)
			t = t.substring(0, g);
		t = t.substring(t.lastIndexOf('.') + 1);
		return t.substring(t.lastIndexOf('$') + 1);
	}

	private static String boxName(Class<?> c) {
		if (c == int.class)
			return "Integer";
		if (c == boolean.class)
			return "Boolean";
		if (c == double.class)
			return "Double";
		if (c == long.class)
			return "Long";
		if (c == float.class)
			return "Float";
		if (c == char.class)
			return "Character";
		return c.getSimpleName();
	}

	/** A signal without arguments. */
	public static class Signal0 extends AbstractSignal {
		public Signal0() {
			super(null);
		}

		public Signal0(Object owner) {
			super(owner);
		}

		public void emit() {
			emitArgs();
		}
	}

	/** A signal with one argument. */
	public static class Signal1<A> extends AbstractSignal {
		public Signal1() {
			super(null);
		}

		public Signal1(Object owner) {
			super(owner);
		}

		public void emit(A a) {
			emitArgs(a);
		}
	}

	/** A signal with two arguments. */
	public static class Signal2<A, B> extends AbstractSignal {
		public Signal2() {
			super(null);
		}

		public Signal2(Object owner) {
			super(owner);
		}

		public void emit(A a, B b) {
			emitArgs(a, b);
		}
	}

	/** A signal with three arguments. */
	public static class Signal3<A, B, C> extends AbstractSignal {
		public Signal3() {
			super(null);
		}

		public Signal3(Object owner) {
			super(owner);
		}

		public void emit(A a, B b, C c) {
			emitArgs(a, b, c);
		}
	}

	/** A signal with four arguments. */
	public static class Signal4<A, B, C, D> extends AbstractSignal {
		public Signal4() {
			super(null);
		}

		public Signal4(Object owner) {
			super(owner);
		}

		public void emit(A a, B b, C c, D d) {
			emitArgs(a, b, c, d);
		}
	}
}
