/*
 * Modal dialog asking which parts of a profile to include in an upload: public key, private key
 * and favourites. openDialog runs exec and, only if OK was pressed, builds a ProfileUploadSettings
 * from the three checkbox states. Cancel or closing the window returns null.
 */
package org.pelretra.labnote.qtclient.profiles;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import org.pelretra.labnote.messages.ProfileUploadSettings;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * What way to upload this profile?
 */
public class DialogUploadProfileSettings extends QDialog
{
    private QPushButton bOk = new QPushButton(tr("OK"));
    private QPushButton bCancel = new QPushButton(tr("Cancel"));
    private QCheckBox cbPublicKey = new QCheckBox(tr("Include public key"));
    private QCheckBox cbPrivateKey = new QCheckBox(tr("Include private key (use with care!)"));
    private QCheckBox cbFavourites = new QCheckBox(tr("Include favourites"));
    /**
     * Set only by actionOK; anything else that closes the dialog leaves it false, and openDialog
     * then returns null.
     */
    private boolean wasOk = false;

    private DialogUploadProfileSettings()
    {
        // Defaults: public key and favourites are included, the private key is not.
        cbPublicKey.setChecked(true);
        cbFavourites.setChecked(true);

        QHBoxLayout blayout = new QHBoxLayout();
        blayout.addStretch();
        blayout.addWidget(bCancel);
        blayout.addWidget(bOk);
        bOk.setDefault(true);

        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(cbPrivateKey);
        vlayout.addWidget(cbPublicKey);
        vlayout.addWidget(cbFavourites);
        vlayout.addLayout(blayout);
        this.setLayout(vlayout);

        bOk.clicked.connect(this, "actionOK()");
        bCancel.clicked.connect(this, "actionCancel()");

        this.setModal(true);
        this.setWindowTitle(QtProgramInfo.programName + " - " + tr("Upload settings"));
        QtLabstoryResource.setWindowIcon(this);
    }

    public void actionOK()
    {
        this.wasOk = true;
        this.close();
    }

    public void actionCancel()
    {
        this.close();
    }

    public static ProfileUploadSettings openDialog()
    {
        DialogUploadProfileSettings dia = new DialogUploadProfileSettings();
        dia.exec();
        if (dia.wasOk)
        {
            ProfileUploadSettings settings = new ProfileUploadSettings();
            // An option counts as included only when its box is fully Checked. The boxes are read
            // after exec returns, from the dialog object that still exists.
            settings.publicKey = dia.cbPublicKey.checkState() == Qt.CheckState.Checked;
            settings.privateKey = dia.cbPrivateKey.checkState() == Qt.CheckState.Checked;
            settings.favourites = dia.cbFavourites.checkState() == Qt.CheckState.Checked;
            return settings;
        }
        else
            return null;
    }
}
