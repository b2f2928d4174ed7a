/*
 * Shows a content-view query result as a read-only nested record tree inside a scrolling panel.
 * updateTableContent turns the result set into a ResultSetTree, and recurse flattens its real
 * items into the record list of a new DocumentObjectLimsInsertRecords. That object is handed to
 * the embedded LimsInsertTree, and the selection getters then read back from that tree.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsInsertRecords;
import org.pelretra.labnote.client.lims.objects.LimsIdGenerator;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;
import org.pelretra.labnote.qtclient.document.DocumentWindow;
import org.pelretra.labnote.qtclient.lims.section.insertTreeView.LimsInsertTree;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * View the part of the lims content as a list of records, the same type of view
 * as for the insert view (within documents)
 * 
 */
public class LimsContentWidgetList extends QWidget
{
	private QVBoxLayout													totalLayout	= new QVBoxLayout();

	private LimsView														view		= new LimsView();

	private LimsInsertTree												instree		= new LimsInsertTree();

	public LimsQuery				query;

	private QScrollArea			scroll	= new QScrollArea();

	public LimsContentWidgetList(Client client, LimsTableManager limsManager)
	{
		try
		{
			// The stylesheet is looked up next to DocumentWindow; a read failure is only printed
			// and the widget stays unstyled.
			InputStream styleStream = DocumentWindow.class
					.getResourceAsStream("style.css");
			String stylesheet = LabnoteUtil.readStreamToString(styleStream);
			styleStream.close();

			this.setStyleSheet(stylesheet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The listener ignores edits because the tree is set read-only just below.
		instree.init(new LimsInsertTree.InsertTreeListener()
		{

			@Override
			public void edited()
			{
			
			}

		}, limsManager);
		instree.setReadOnly(true);

		QWidget scrollw = new QWidget();
		QVBoxLayout lay = new QVBoxLayout();
		lay.setSpacing(0);
		lay.setMargin(5);
		lay.addWidget(instree);
		lay.addStretch();
		scrollw.setLayout(lay);

		// Resizable content lets the tree follow the panel width, with horizontal scrolling turned
		// off.
		scroll.setWidgetResizable(true);
		scroll.setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOn);
		scroll
				.setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
		scroll.setWidget(scrollw);

		totalLayout.addWidget(scroll);
		this.setLayout(totalLayout);

		totalLayout.setContentsMargins(0, 0, 0, 0);
		totalLayout.setSpacing(0);
	}

	/**
	 * Replaces the shown records on every call; view and query are kept from the latest result.
	 */
	public void updateTableContent(LimsContentQueryResult result)
	{
		this.view = result.view;
		this.query = result.query;

		DocumentObjectLimsInsertRecords dob = new DocumentObjectLimsInsertRecords();

		try
		{
			ResultSetTree tree = new ResultSetTree();
			tree.updateContent(result.tableDeclarations, view, result.rs);
			// update dob according to the resulting tree
			ResultSetTreeItem item = tree.root;
			recurse(dob.records, item);
		}
		catch (IOException e)
		{
			// If reading fails, the records gathered before the error are still handed to the tree
			// below.
			printError(tr("Could not read the query result"), e);
		}

		// The tree only displays records, so the ID generator is built on a fixed document ID with
		// object number 0.
		LimsIdGenerator idGenerator = new LimsIdGenerator(new DocumentObjectID(
				new DocumentID("foo"), 0));

		instree.setObject(null, dob, idGenerator);
	}

	/**
	 * Copies each real child of item into the list and recurses into that record's own subrecord
	 * list, so the nesting mirrors the tree; a non-real item is skipped together with everything
	 * below it. Returns how many records were added: two real children, where the first has one
	 * real child, gives 3.
	 */
	private int recurse(LinkedList<LimsTableRecord> dob, ResultSetTreeItem item)
	{
		int cnt = 0;
		for (ResultSetTreeItem i : item.children)
		{
			if (i.isReal())
			{
				dob.add(i.record);
				cnt++;
				cnt += recurse(i.record.subrecord, i);
			}
		}
		return cnt;
	}

	public void printError(String text)
	{
		QTutil.printError(this, text);
	}

	public void printError(String text, Exception e)
	{
		QTutil.printError(this, text, e);
	}

	/**
	 * Set semantics collapse records that share an equal reference.
	 */
	public Set<LimsRecordReference> getSelectedRecordReferences()
	{
		HashSet<LimsRecordReference> refs = new HashSet<LimsRecordReference>();
		for (LimsTableRecord r : getSelectedRecords())
			refs.add(r.getRecordRef());
		return refs;
	}

	public Set<LimsTableRecord> getSelectedRecords()
	{
		return instree.getSelectedRecords();
	}

	public void setResult(LimsContentQueryResult result)
	{
		updateTableContent(result);
	}

}
