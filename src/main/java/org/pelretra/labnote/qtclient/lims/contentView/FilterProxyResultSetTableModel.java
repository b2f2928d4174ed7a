/*
 * Orders rows for sorting by comparing the underlying cell values with
 * LimsAttributeValueComparator, instead of the proxy's default comparison.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QSortFilterProxyModel;

import org.pelretra.labnote.client.lims.types.LimsAttributeValueComparator;

public class FilterProxyResultSetTableModel extends QSortFilterProxyModel
{
    protected boolean lessThan(QModelIndex left, QModelIndex right)
    {
	    // The source model must be a QResultSetTableModel, or this cast throws.
	    QResultSetTableModel model=(QResultSetTableModel)sourceModel();
	    if(new LimsAttributeValueComparator().compare(model.valueAt(left), model.valueAt(right))<0)
		    return true;
	    else
		    return false;
    }
}
