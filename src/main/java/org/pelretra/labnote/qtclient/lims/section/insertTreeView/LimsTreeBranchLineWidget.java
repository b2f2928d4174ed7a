package org.pelretra.labnote.qtclient.lims.section.insertTreeView;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QWidget;

/**
 * The tree line left of a sub-record: a branch from the parent's line to the sub-record, and, when
 * more sub-records follow below, the parent's line going on down.
 */
public class LimsTreeBranchLineWidget extends QWidget
{
	private static final int lineWidth=20;
	/** Height at which the branch turns to the sub-record, about the middle of its title row */
	private static final int branchY=12;
	
	private boolean continues;
	
	public LimsTreeBranchLineWidget(boolean continues)
	{
		this.continues=continues;
		setMinimumWidth(lineWidth);
		setMaximumWidth(lineWidth);
		setSizePolicy(QSizePolicy.Policy.Fixed, QSizePolicy.Policy.Expanding);
	}
	
	@Override
	protected void paintEvent(QPaintEvent e)
	{
		QPainter p=new QPainter(this);
		p.setPen(new QColor(128, 128, 128));
		int x=lineWidth/2;
		// The last sub-record ends the vertical line at its own branch.
		p.drawLine(x, 0, x, continues ? height() : branchY);
		p.drawLine(x, branchY, lineWidth, branchY);
		p.end();
	}
}
