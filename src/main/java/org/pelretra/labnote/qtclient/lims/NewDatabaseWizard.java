package org.pelretra.labnote.qtclient.lims;

import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.LimsTemplates;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.qtclient.lims.section.decl.DocSectionLimsTableDeclaration;
import org.pelretra.labnote.qtclient.qtutil.QTutil;
import org.pelretra.labnote.qtclient.wizard.Wizard;
import org.pelretra.labnote.qtclient.wizard.WizardPage;

/**
 * Sets up a table declaration from one of the table templates. The chosen template replaces the
 * columns and keys of the section's declaration; its label designs are kept. The wizard runs as
 * soon as it is made.
 */
public class NewDatabaseWizard extends Wizard
{
	private DocSectionLimsTableDeclaration section;
	private LimsTemplates templates;

	public NewDatabaseWizard(DocSectionLimsTableDeclaration section)
	{
		this.section=section;
		if(QTutil.checkIsSigned(section.getDocumentObject(), section)) return;
		try
		{
			templates=new LimsTemplates();
		} catch (IOException e)
		{
			QTutil.printError(section, tr("Cannot read the table templates"), e);
			return;
		}
		
		setTitle(tr("New table"));
		setSkipVisible(false);
		addPage(new PageTemplate());
		runWizard();
	}

	/**
	 * Choice of the template and the name of the new table.
	 */
	private class PageTemplate extends WizardPage
	{
		private QListWidget listTemplates=new QListWidget();
		private QLabel labelColumns=new QLabel();
		private QLineEdit tfName=new QLineEdit();

		public PageTemplate()
		{
			for(String name:templates.templates.keySet())
				listTemplates.addItem(name);
			listTemplates.currentRowChanged.connect(this, "actionTemplateChosen()");
			labelColumns.setWordWrap(true);
			tfName.setValidator(QTutil.getLabstoryIdvalidator(this));
			tfName.setText(section.getDocumentObject().name);
			
			QVBoxLayout vl=new QVBoxLayout();
			vl.addWidget(new QLabel(tr("Choose a template for the table")));
			vl.addWidget(listTemplates);
			vl.addWidget(labelColumns);
			vl.addLayout(QTutil.withLabel(tr("Table name"), tfName));
			setLayout(vl);
		}

		private String currentTemplate()
		{
			int row=listTemplates.currentRow();
			return row<0 ? null : listTemplates.item(row).text();
		}

		/**
		 * Shows the template's columns; an empty name field takes the template's name, kept to
		 * the characters a table name may have.
		 */
		public void actionTemplateChosen()
		{
			String name=currentTemplate();
			if(name==null)
				return;
			labelColumns.setText(tr("Columns")+": "+LabnoteUtil.commaSeparateOrNone(templates.getTemplate(name).attr.keySet()));
			if(tfName.text().equals(""))
				tfName.setText(shortName(name).getShortName());
		}

		public boolean next()
		{
			String name=currentTemplate();
			if(name==null)
			{
				QTutil.printError(this, tr("Please choose a template"));
				return false;
			}
			if(tfName.text().equals(""))
			{
				QTutil.printError(this, tr("Please give the table a name"));
				return false;
			}
			
			DocumentObjectLimsTableDeclaration decl=section.getDocumentObject();
			decl.clearContent();
			decl.name=tfName.text();
			for(LimsAttributeDeclaration attr:templates.getTemplate(name).attr.values())
				decl.putAttribute(shortName(attr.longName), attr);
			section.objectHasBeenEdited();
			section.updateSectionContent();
			return true;
		}

		public boolean canSkip()
		{
			return false;
		}
	}

	/**
	 * The short name of a column keeps only the ASCII letters and digits of its long name, the
	 * same as in a structure import.
	 */
	private static LimsAttributeID shortName(String longName)
	{
		StringBuilder sb=new StringBuilder();
		for(char c:longName.toCharArray())
			if((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9'))
				sb.append(c);
		return new LimsAttributeID(sb.toString());
	}
}
