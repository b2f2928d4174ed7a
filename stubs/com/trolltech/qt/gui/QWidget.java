/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.List;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * A widget: keeps its parent, layout, visibility, title, size and other state;
 * shown top-level windows are known to QApplication. Nothing is drawn.
 */
public class QWidget extends QObject {
	private QLayout layout;
	private boolean visible;
	private boolean explicitlyHidden;
	private boolean enabled = true;
	private String windowTitle = "";
	private QIcon windowIcon;
	private String toolTip = "";
	private String styleSheet = "";
	private int x, y, width = 640, height = 480;
	private int minWidth, minHeight, maxWidth = 16777215, maxHeight = 16777215;
	private QSizePolicy sizePolicy = new QSizePolicy();
	private Qt.ContextMenuPolicy contextMenuPolicy = Qt.ContextMenuPolicy.DefaultContextMenu;
	private final List<QAction> actions = new ArrayList<QAction>();
	private QWidget focusProxy;
	private boolean mouseTracking;

	public final Signal1<QPoint> customContextMenuRequested = new Signal1<QPoint>(this);

	public QWidget() {
	}

	public QWidget(QWidget parent) {
		super(parent);
	}

	public QWidget parentWidget() {
		QObject p = parent();
		return p instanceof QWidget ? (QWidget) p : null;
	}

	public void setParent(QWidget parent) {
		// Unlike Qt, which hides a widget when its parent changes, this stub leaves the visible
		// flag as it was.
		super.setParent(parent);
		if (!isWindow())
			QApplication.windowClosed(this);
	}

	public boolean isWindow() {
		// In this stub only a widget without a parent widget counts as a window; Qt goes by the
		// window flag, so a dialog with a parent is a window there.
		return parentWidget() == null;
	}

	/** The top-level widget holding this one. */
	public QWidget window() {
		QWidget w = this;
		while (!w.isWindow())
			w = w.parentWidget();
		return w;
	}

	/** Takes the widget out of its parent's layout and the shown windows, then disposes it. */
	@Override
	public void dispose() {
		if (isDisposed())
			return;
		QWidget p = parentWidget();
		if (p != null && p.layout() != null)
			p.layout().removeWidget(this);
		QApplication.windowClosed(this);
		if (QApplication.focusWidget() == this)
			QApplication.setFocusWidget(null);
		super.dispose();
	}

	public QStyle style() {
		return QApplication.style();
	}

	public QLayout layout() {
		return layout;
	}

	/** Sets the layout; the widgets in it become children of this widget. */
	public void setLayout(QLayout layout) {
		this.layout = layout;
		if (layout != null) {
			layout.setParent(this);
			layout.adoptWidgets(this);
		}
	}

	public void setVisible(boolean visible) {
		explicitlyHidden = !visible;
		if (this.visible == visible)
			return;
		this.visible = visible;
		if (isWindow()) {
			if (visible)
				QApplication.windowShown(this);
			else
				QApplication.windowClosed(this);
		}
		if (visible)
			showEvent(new QShowEvent());
		else
			hideEvent(new QHideEvent());
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	/** Visible when shown and each parent is visible too. */
	public boolean isVisible() {
		if (isWindow())
			return visible;
		return !explicitlyHidden && parentWidget().isVisible();
	}

	/** Asks closeEvent whether to close; if accepted, hides the widget. */
	public boolean close() {
		QCloseEvent e = new QCloseEvent();
		closeEvent(e);
		if (!e.isAccepted())
			return false;
		hide();
		return true;
	}

	/**
	 * Empty here; in Qt this tells the layout system that the size hint has changed.
	 */
	public void updateGeometry() {
	}

	public boolean isEnabled() {
		if (!enabled)
			return false;
		QWidget p = parentWidget();
		return p == null || p.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String windowTitle() {
		return windowTitle;
	}

	public void setWindowTitle(String title) {
		windowTitle = title == null ? "" : title;
	}

	public void setWindowIcon(QIcon icon) {
		windowIcon = icon;
	}

	public void setToolTip(String tip) {
		toolTip = tip == null ? "" : tip;
	}

	public String toolTip() {
		return toolTip;
	}

	public String styleSheet() {
		return styleSheet;
	}

	public void setStyleSheet(String sheet) {
		styleSheet = sheet == null ? "" : sheet;
	}

	public QSize size() {
		return new QSize(width, height);
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public QRect rect() {
		return new QRect(0, 0, width, height);
	}

	public QPoint pos() {
		return new QPoint(x, y);
	}

	public void setGeometry(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		resize(w, h);
	}

	public void setGeometry(QRect r) {
		setGeometry(r.x(), r.y(), r.width(), r.height());
	}

	/** Sets the size within the minimum and maximum; a visible widget gets a resize event. */
	public void resize(int w, int h) {
		QSize old = size();
		width = Math.max(minWidth, Math.min(maxWidth, w));
		height = Math.max(minHeight, Math.min(maxHeight, h));
		if (!old.equals(size()) && isVisible())
			resizeEvent(new QResizeEvent(size(), old));
	}

	public void resize(QSize s) {
		resize(s.width(), s.height());
	}

	public void setMinimumWidth(int w) {
		minWidth = w;
		if (width < w)
			resize(w, height);
	}

	public void setMinimumHeight(int h) {
		minHeight = h;
		if (height < h)
			resize(width, h);
	}

	public void setMinimumSize(int w, int h) {
		setMinimumWidth(w);
		setMinimumHeight(h);
	}

	public void setMinimumSize(QSize s) {
		setMinimumSize(s.width(), s.height());
	}

	public void setMaximumWidth(int w) {
		maxWidth = w;
		if (width > w)
			resize(w, height);
	}

	public void setMaximumHeight(int h) {
		maxHeight = h;
		if (height > h)
			resize(width, h);
	}

	/**
	 * Gives the set minimum size; Qt's default gives the layout's minimum size, or an invalid size
	 * when there is no layout.
	 */
	public QSize minimumSizeHint() {
		return new QSize(minWidth, minHeight);
	}

	public int heightForWidth(int width) {
		return -1;
	}

	public void setSizePolicy(QSizePolicy policy) {
		sizePolicy = policy;
	}

	public void setSizePolicy(QSizePolicy.Policy horizontal, QSizePolicy.Policy vertical) {
		sizePolicy = new QSizePolicy(horizontal, vertical);
	}

	/**
	 * The margins are ignored in this stub; Qt keeps them and lays the widget out again.
	 */
	public void setContentsMargins(int left, int top, int right, int bottom) {
	}

	public void setContextMenuPolicy(Qt.ContextMenuPolicy policy) {
		contextMenuPolicy = policy;
	}

	public void setMouseTracking(boolean enable) {
		mouseTracking = enable;
	}

	/** Gives this widget the keyboard focus and sends it a focus-in event. */
	public void setFocus() {
		if (focusProxy != null) {
			focusProxy.setFocus();
			return;
		}
		// Unlike Qt, which ignores setFocus on a disabled widget, this stub moves the focus
		// whether or not the widget is enabled.
		QWidget old = QApplication.focusWidget();
		if (old == this)
			return;
		QApplication.setFocusWidget(this);
		if (old != null)
			old.focusOutEvent(new QFocusEvent(QEvent.Type.FocusOut));
		focusInEvent(new QFocusEvent(QEvent.Type.FocusIn));
	}

	public void setFocusProxy(QWidget proxy) {
		focusProxy = proxy;
	}

	public QPoint mapToGlobal(QPoint p) {
		QPoint r = new QPoint(p.x() + x, p.y() + y);
		return parentWidget() == null ? r : parentWidget().mapToGlobal(r);
	}

	public QPoint mapToParent(QPoint p) {
		return new QPoint(p.x() + x, p.y() + y);
	}

	public void addAction(QAction action) {
		actions.add(action);
	}

	public void removeAction(QAction action) {
		actions.remove(action);
	}

	public List<QAction> actions() {
		return new ArrayList<QAction>(actions);
	}

	/** Dispatches an event to its handler. */
	@Override
	public boolean event(QEvent e) {
		switch (e.type()) {
		case Close:
			closeEvent((QCloseEvent) e);
			return true;
		case FocusIn:
			focusInEvent((QFocusEvent) e);
			return true;
		case FocusOut:
			focusOutEvent((QFocusEvent) e);
			return true;
		case KeyPress:
			keyPressEvent((QKeyEvent) e);
			return true;
		case KeyRelease:
			keyReleaseEvent((QKeyEvent) e);
			return true;
		case MouseButtonPress:
			mousePressEvent((QMouseEvent) e);
			return true;
		case MouseButtonRelease:
			mouseReleaseEvent((QMouseEvent) e);
			return true;
		case MouseButtonDblClick:
			mouseDoubleClickEvent((QMouseEvent) e);
			return true;
		case MouseMove:
			mouseMoveEvent((QMouseEvent) e);
			return true;
		case Paint:
			paintEvent((QPaintEvent) e);
			return true;
		case Resize:
			resizeEvent((QResizeEvent) e);
			return true;
		case Wheel:
			wheelEvent((QWheelEvent) e);
			return true;
		case ContextMenu:
			contextMenuEvent((QContextMenuEvent) e);
			return true;
		default:
			return super.event(e);
		}
	}

	protected void closeEvent(QCloseEvent e) {
		e.accept();
	}

	protected void focusInEvent(QFocusEvent e) {
	}

	protected void focusOutEvent(QFocusEvent e) {
	}

	protected void keyPressEvent(QKeyEvent e) {
		e.ignore();
	}

	protected void keyReleaseEvent(QKeyEvent e) {
		e.ignore();
	}

	protected void mousePressEvent(QMouseEvent e) {
	}

	protected void mouseReleaseEvent(QMouseEvent e) {
	}

	protected void mouseDoubleClickEvent(QMouseEvent e) {
	}

	protected void mouseMoveEvent(QMouseEvent e) {
	}

	protected void paintEvent(QPaintEvent e) {
	}

	protected void resizeEvent(QResizeEvent e) {
	}

	protected void wheelEvent(QWheelEvent e) {
	}

	/** Emits customContextMenuRequested when the policy asks for it. */
	protected void contextMenuEvent(QContextMenuEvent e) {
		if (contextMenuPolicy == Qt.ContextMenuPolicy.CustomContextMenu)
			customContextMenuRequested.emit(e.pos());
	}

	protected void showEvent(QShowEvent e) {
	}

	protected void hideEvent(QHideEvent e) {
	}
}
