/*
 * Builds the toolbar that DocSectionTable shows while the table is in use. It holds a row of icon
 * buttons, with import and export on the left and, after a stretch, the type dropdown followed by
 * the column and row buttons. Each button's clicked signal is bound to the matching action method
 * of the owning section, and dropdown choices are forwarded to that section's insertDropdownType.
 */
package org.pelretra.labnote.qtclient.docsection.table;

import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOption;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdown;
import org.pelretra.labnote.qtclient.attributeType.InsertTypeDropdownCallback;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

public class DocSectionTableToolbar extends QWidget implements InsertTypeDropdownCallback {

    /**
     * Receives this toolbar as its callback, so a chosen dropdown entry comes back through
     * insertDropdownType.
     */
    private InsertTypeDropdown themenu = new InsertTypeDropdown(this);

    private QPushButton newButton(QPixmap icon, String hint) {
        // An icon-only button; the hint appears only as its tooltip.
        QPushButton bCut = new QPushButton(new QIcon(icon), null);
        bCut.setToolTip(hint);
        return bCut;
    }

    /**
     * These initializers run before the constructor body, so every button already exists when the
     * layout adds it.
     */
    private QPushButton bImport = newButton(QtLabstoryResource.imgTableImport, tr("Import"));
    private QPushButton bExport = newButton(QtLabstoryResource.imgTableExport, tr("Export"));
    private QPushButton bInsertRow = newButton(QtLabstoryResource.imgTableInsertRow, tr("Insert row"));
    private QPushButton bRemoveRow = newButton(QtLabstoryResource.imgTableRemoveRow, tr("Remove row"));
    private QPushButton bInsertColumn = newButton(QtLabstoryResource.imgTableInsertColumn, tr("Insert column"));
    private QPushButton bRemoveColumn = newButton(QtLabstoryResource.imgTableRemoveColumn, tr("Remove column"));

    private DocSectionTable section;

    public DocSectionTableToolbar(DocSectionTable section) {
        this.section = section;
        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addWidget(bImport);
        blayout.addWidget(bExport);
        blayout.addStretch();
        blayout.addWidget(themenu);
        blayout.addWidget(bInsertColumn);
        blayout.addWidget(bRemoveColumn);
        blayout.addWidget(bInsertRow);
        blayout.addWidget(bRemoveRow);

        // Each slot is looked up by name on the section, so renaming an action method requires
        // changing these strings too.
        bImport.clicked.connect(section, "actionImport()");
        bExport.clicked.connect(section, "actionExport()");
        bInsertColumn.clicked.connect(section, "actionInsertColumn()");
        bInsertRow.clicked.connect(section, "actionInsertRow()");
        bRemoveColumn.clicked.connect(section, "actionRemoveColumn()");
        bRemoveRow.clicked.connect(section, "actionRemoveRow()");

        blayout.setSpacing(1);
        blayout.setContentsMargins(1, 1, 1, 1);
        setLayout(blayout);

        // The object name gives a style sheet a selector for this toolbar.
        setObjectName("docsectiontoolbar");
    }

    @Override
    public void insertDropdownType(List<LimsAttributeValue> values) {
        section.insertDropdownType(values);
    }

    @Override
    public void paintEvent(QPaintEvent ev) {
        QStyleOption opt = new QStyleOption();
        // A plain QWidget subclass does not paint a style sheet background by itself; drawing
        // PE_Widget with its style option lets the style paint it.
        opt.init(this);
        QPainter p = new QPainter(this);
        style().drawPrimitive(QStyle.PrimitiveElement.PE_Widget, opt, p, this);
        p.end();
    }

}
