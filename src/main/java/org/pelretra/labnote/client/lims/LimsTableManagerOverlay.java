/*
 * Adds table declarations found in documents to those of a wrapped manager, while queries and
 * referencing-table lookups pass straight through. Callers fill the public overlay map with
 * documents. Each declaration object found in those documents gets a reference built from the
 * document's id and the declaration's name. Overlay entries replace parent entries with an equal
 * reference. Every declaration lookup rebuilds the merged map, so the current overlay contents are
 * always reflected.
 */
package org.pelretra.labnote.client.lims;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.objects.DocumentObjectLimsTableDeclaration;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

/**
 * Layered on top of a LimsTableManager; adds the table declarations found in
 * the overlay documents to those of the parent manager.
 */
public class LimsTableManagerOverlay implements LimsTableManager {
	
	private LimsTableManager parent;
	
	// document overlay for new table declarations
	public HashMap<DocumentID,LabstoryDocument> overlay = new HashMap<DocumentID,LabstoryDocument>();

	public LimsTableManagerOverlay(LimsTableManager limsMgr) {
		this.parent = limsMgr;
	}

	public LimsResultSet naturalQuery(LimsView view,LimsQuery query,int maxhits) throws IOException {
		return parent.naturalQuery(view,query,maxhits);
	}
	
	public LimsResultSet columnQuery(LimsTableReference table,LimsAttributeID column) throws IOException {
		return parent.columnQuery(table,column);
	}
	
	public Map<LimsTableReference,DocumentObjectLimsTableDeclaration> getTableDeclarations() {

		// copy declarations from parent
		HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration> map = new HashMap<LimsTableReference, DocumentObjectLimsTableDeclaration>(parent.getTableDeclarations());

		// overlay declarations 
		for(DocumentID id : overlay.keySet()) {
			// Iterates over a HashMap, so documents are visited in no fixed order.
			LabstoryDocument doc = overlay.get(id);
			for(DocumentObject rawObject : doc.getObjects()) {
				if(rawObject instanceof DocumentObjectLimsTableDeclaration) {
					DocumentObjectLimsTableDeclaration decl = (DocumentObjectLimsTableDeclaration)rawObject;
					// The reference comes only from the document id and the declaration name, so
					// two declarations with the same name in one document share a key, and the
					// later one in getObjects order wins.
					LimsTableReference ref = new LimsTableReference(new DocumentObjectID(id, decl.name));
					map.put(ref,decl);
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Delegates to the parent alone, so foreign keys declared in overlay documents are not
	 * considered here.
	 */
	public Collection<LimsTableReference> getReferencingTables(LimsTableReference ref) {
		return parent.getReferencingTables(ref);
	}
	
	public DocumentObjectLimsTableDeclaration getTableDeclaration(LimsTableReference ref) {
		return getTableDeclarations().get(ref);
	}
	
	public Set<LimsTableReference> getTableNames() {
		return getTableDeclarations().keySet();
	}
	
	
}
