/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.core;

import com.trolltech.qt.QFlags;
import com.trolltech.qt.QtEnumerator;

/** The enums of the Qt namespace that the program uses. */
public final class Qt {
	private Qt() {
	}

	public enum AlignmentFlag implements QtEnumerator {
		AlignLeft(0x1), AlignRight(0x2), AlignHCenter(0x4), AlignTop(0x20), AlignBottom(0x40), AlignVCenter(0x80), AlignCenter(0x84);

		private final int v;

		AlignmentFlag(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class Alignment extends QFlags<AlignmentFlag> {
		public Alignment(AlignmentFlag... flags) {
			super(flags);
		}

		public Alignment(int value) {
			super(value);
		}
	}

	public enum BrushStyle implements QtEnumerator {
		NoBrush, SolidPattern;

		public int value() {
			return ordinal();
		}
	}

	public enum CheckState implements QtEnumerator {
		Unchecked, PartiallyChecked, Checked;

		public int value() {
			return ordinal();
		}
	}

	public enum ContextMenuPolicy implements QtEnumerator {
		NoContextMenu, DefaultContextMenu, ActionsContextMenu, CustomContextMenu, PreventContextMenu;

		public int value() {
			return ordinal();
		}
	}

	/** Data roles of item models, as plain int values. */
	public static final class ItemDataRole {
		private ItemDataRole() {
		}

		/**
		 * Only these roles exist here; Qt also defines roles such as StatusTipRole (4) and
		 * WhatsThisRole (5), which have no constant in this stub.
		 */
		public static final int DisplayRole = 0;
		public static final int DecorationRole = 1;
		public static final int EditRole = 2;
		public static final int ToolTipRole = 3;
		public static final int FontRole = 6;
		public static final int TextAlignmentRole = 7;
		public static final int BackgroundRole = 8;
		public static final int ForegroundRole = 9;
		public static final int CheckStateRole = 10;
		public static final int UserRole = 32;
	}

	public enum ItemFlag implements QtEnumerator {
		NoItemFlags(0), ItemIsSelectable(1), ItemIsEditable(2), ItemIsDragEnabled(4), ItemIsDropEnabled(8), ItemIsUserCheckable(16), ItemIsEnabled(32);

		private final int v;

		ItemFlag(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class ItemFlags extends QFlags<ItemFlag> {
		public ItemFlags(ItemFlag... flags) {
			super(flags);
		}

		public ItemFlags(int value) {
			super(value);
		}
	}

	public enum Key implements QtEnumerator {
		/**
		 * Only seven keys are defined here; Qt's Key enum names every other key code, and those
		 * codes have no constant in this stub.
		 */
		Key_Escape(0x01000000), Key_Tab(0x01000001), Key_Backspace(0x01000003), Key_Return(0x01000004), Key_Enter(0x01000005), Key_Delete(0x01000007), Key_F5(0x01000034);

		private final int v;

		Key(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public enum KeyboardModifier implements QtEnumerator {
		NoModifier(0), ShiftModifier(0x02000000), ControlModifier(0x04000000), AltModifier(0x08000000);

		private final int v;

		KeyboardModifier(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class KeyboardModifiers extends QFlags<KeyboardModifier> {
		public KeyboardModifiers(KeyboardModifier... flags) {
			super(flags);
		}

		public KeyboardModifiers(int value) {
			super(value);
		}
	}

	public enum MouseButton implements QtEnumerator {
		NoButton(0), LeftButton(1), RightButton(2), MidButton(4);

		private final int v;

		MouseButton(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public enum Orientation implements QtEnumerator {
		Horizontal(1), Vertical(2);

		private final int v;

		Orientation(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public enum ScrollBarPolicy implements QtEnumerator {
		ScrollBarAsNeeded, ScrollBarAlwaysOff, ScrollBarAlwaysOn;

		public int value() {
			return ordinal();
		}
	}

	public enum TextInteractionFlag implements QtEnumerator {
		/**
		 * Qt also has LinksAccessibleByKeyboard (8), which is missing here, so that bit has no
		 * enum constant.
		 */
		NoTextInteraction(0), TextSelectableByMouse(1), TextSelectableByKeyboard(2), LinksAccessibleByMouse(4), TextEditable(16);

		private final int v;

		TextInteractionFlag(int v) {
			this.v = v;
		}

		public int value() {
			return v;
		}
	}

	public static class TextInteractionFlags extends QFlags<TextInteractionFlag> {
		public TextInteractionFlags(TextInteractionFlag... flags) {
			super(flags);
		}

		public TextInteractionFlags(int value) {
			super(value);
		}
	}

	public enum WindowModality implements QtEnumerator {
		NonModal, WindowModal, ApplicationModal;

		public int value() {
			return ordinal();
		}
	}
}
