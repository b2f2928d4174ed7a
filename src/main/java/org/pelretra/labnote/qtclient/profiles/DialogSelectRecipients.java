/*
 * Modal dialog that lets the user pick recipients from a UserProfilesPane and ignores OK while the
 * selection is empty. The constructor registers the dialog as a client listener, so profile
 * changes refresh the pane while it is open. openDialog runs exec, unregisters the listener, then
 * returns the pane's selection if OK was accepted, or null otherwise.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.Collection;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.event.ClientEvent;
import org.pelretra.labnote.client.event.ClientEventDocumentsChanged;
import org.pelretra.labnote.client.event.ClientEventListener;
import org.pelretra.labnote.client.event.ClientEventProfilesChanged;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Dialog to select a set of recipients
 * The user has to select a non-empty set to be able to click OK
 */
public class DialogSelectRecipients extends QDialog implements ClientEventListener
{
    private UserProfilesPane rwidget;
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));
    private boolean wasOk = false;

    public DialogSelectRecipients(Client client)
    {
        rwidget = new UserProfilesPane(client);

        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);

        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");

        QVBoxLayout totalLayout = new QVBoxLayout();
        totalLayout.addWidget(rwidget);
        totalLayout.addLayout(blayout);
        this.setLayout(totalLayout);

        // Fill the pane once up front; later refreshes come only from profile-change events.
        rwidget.updateListOfProfiles();
        this.setWindowTitle(QtProgramInfo.programName + " - " + tr("Select recipients"));
        QtLabstoryResource.setWindowIcon(this);
        this.setMinimumWidth(450);
        this.setModal(true);
        // Registration happens here but removal only in openDialog, so a dialog built directly
        // rather than through openDialog stays registered.
        client.registerDocumentListListener(this);
    }

    public void actionOK()
    {
        // With an empty selection OK does nothing and the dialog stays open.
        if (!rwidget.getCurrentlySelectedProfiles().isEmpty())
        {
            this.wasOk = true;
            this.close();
        }
    }

    public void actionCancel()
    {
        this.close();
    }

    /**
     * Select a subset of profiles.
     */
    public static Collection<AuthorID> openDialog(Client client)
    {
        DialogSelectRecipients dia = new DialogSelectRecipients(client);
        dia.exec();
        // Unregister as soon as exec returns, before the result is read, so later events no longer
        // refresh the closed dialog.
        client.unregisterDocumentListListener(dia);
        if (dia.wasOk)
            return dia.rwidget.getCurrentlySelectedProfiles();
        else
            return null;
    }

    // EVENTS
    public void clientEvent(ClientEvent event)
    {
        // Other event types are ignored, and document-list changes reach an empty handler.
        if (event instanceof ClientEventProfilesChanged)
            eventProfilesChanged();
        else if (event instanceof ClientEventDocumentsChanged)
            eventDocumentListChanged();
    }

    public void eventDocumentListChanged() { }

    public void eventProfilesChanged()
    {
        rwidget.updateListOfProfiles();
    }
}
