/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt;

/** A set of enum flags held as their or-ed integer values. */
public class QFlags<T extends QtEnumerator> {
	private int value;

	@SafeVarargs
	protected QFlags(T... flags) {
		set(flags);
	}

	protected QFlags(int value) {
		this.value = value;
	}

	@SafeVarargs
	public final void set(T... flags) {
		for (T f : flags)
			value |= f.value();
	}

	public boolean isSet(T flag) {
		return flag.value() == 0 ? value == 0 : (value & flag.value()) == flag.value();
	}

	public int value() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((QFlags<?>) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
