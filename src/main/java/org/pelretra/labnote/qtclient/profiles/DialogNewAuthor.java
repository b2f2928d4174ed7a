/*
 * Modal dialog that places a WidgetNewAuthor above Cancel and OK buttons. OK closes the dialog
 * only when the widget's tryOK returns true, so a failed attempt keeps it open, while Cancel
 * closes it without consulting the widget.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog allowing the user to create a new author profile
 */
public class DialogNewAuthor extends QDialog
{
    private WidgetNewAuthor w;
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));

    public DialogNewAuthor(Client client)
    {
        w = new WidgetNewAuthor(client);

        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        // Makes Enter press OK, which goes through tryOK just like a click.
        bOk.setDefault(true);

        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(w);
        vlayout.addLayout(blayout);

        this.setLayout(vlayout);

        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");
        this.setMinimumWidth(300);

        this.setModal(true);
        this.setWindowTitle(QtProgramInfo.programName + " - " + tr("New author"));
        QtLabstoryResource.setWindowIcon(this);
    }

    public void actionOK()
    {
        if (w.tryOK())
            this.close();
    }

    public void actionCancel()
    {
        this.close();
    }
}
