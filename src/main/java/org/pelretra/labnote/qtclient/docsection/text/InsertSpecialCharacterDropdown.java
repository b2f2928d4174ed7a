/*
 * A push button whose popup menu offers single characters in Greek and math submenus. Choosing an
 * entry passes that character, as a one-character string, to the callback given at construction.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;

import java.util.LinkedList;

public class InsertSpecialCharacterDropdown extends QPushButton {
	private InsertSpecialCharacterCallback cb;
	/**
	 * Holds every per-character slot object for as long as the button lives.
	 */
	private LinkedList<Object> objs=new LinkedList<Object>();
	
	public InsertSpecialCharacterDropdown(InsertSpecialCharacterCallback cb) {
		this.cb=cb;
		setText("\u03b1\u03b2");
		
		QMenu menu=new QMenu();
		
		QMenu menuGreek=menu.addMenu(tr("Greek"));
		
		QMenu menuGreekLarge=menuGreek.addMenu(tr("Large"));
		QMenu menuGreekSmall=menuGreek.addMenu(tr("Small"));
		addSpecialChars(menuGreekLarge, "\u0391\u0392\u0393\u0394\u0395\u0396\u0397\u0398\u0399\u039a\u039b\u039c\u039d\u039e\u039f\u03a0\u03a1\u03a3\u03a4\u03a5\u03a6\u03a7\u03a8\u03a9");
		addSpecialChars(menuGreekSmall, "\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c2\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u03d1\u03d2\u03d6");

		QMenu menuMathSet=menu.addMenu(tr("Set"));
		QMenu menuMathLogic=menu.addMenu(tr("Logic"));
		QMenu menuMathRelations=menu.addMenu(tr("Relations"));
		QMenu menuMath=menu.addMenu(tr("Misc"));

		
		addSpecialChars(menuMathLogic, "\u2200\u2203\u2227\u2228");

		addSpecialChars(menuMathSet, "\u2205\u2208\u2209\u220b\u2282\u2283\u2284\u2286\u2287\u2229\u222a");
		addSpecialChars(menuMathRelations, "\u2212\u2217\u223c\u2245\u2248\u2260\u2261\u2264\u2265\u2295\u2297\u22a5\u22c5");
		addSpecialChars(menuMath, "\u2202\u2207\u220f\u2211\u221a\u221d\u221e\u2220\u222b\u2234");
		
		setMenu(menu);
	}
	
	/**
	 * Adds one menu action per char, in string order. Chars are UTF-16 units, so each entry must
	 * be a single unit.
	 */
	public void addSpecialChars(QMenu menu, String chars) {
		for(char ch : chars.toCharArray()) {
			addSpecialChar(menu, ch);
		}
	}

	public void addSpecialChar(QMenu menu, final char ch) {
		//Kept in objs so the slot receiver is not garbage collected
		Object o=new Object() {
			public void actionInsert() {
				cb.insertSpecialCharacter(""+ch);
			}
		};
		objs.add(o);
		// The action's text is the character itself.
		menu.addAction(""+ch, o, "actionInsert()");
	}
}
