package org.pelretra.labnote.client.merging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

/* Merging algorithm to merge two documents with root
 * The three documents are A, B, root
 * 
 * General scheme
 * 
 * 1. Take lists of object merge-IDs into A,B,ROOT
 * 2. Compute what objects have been added to A,B with respect to ROOT
 * 3. Compute what objects have been deleted from A,B with respect to ROOT
 * 			- check for conflicts
 * 4. Make a list according to deletions and insertions, call this the new object list
 * 5. for each object mergeID {
 * 		get the object itself in files (objA), (objB), (objRoot)
 * 		if objA==objB do nothing = retain objA (OR=A)
 * 		if objA==ROOT do nothing = retain objB (OR=B)
 * 6. get list of fields, merge that, all backed by ROOT, retaining conflicts according to MergeReport
 * 
 */
public class DocumentMerging3way
{
	/**
	 * If both sides agree, that value wins. If only one side differs from root, that side wins.
	 * Otherwise a conflict is reported and A is kept. For example, a=2, b=1, root=1 gives 2. Nulls
	 * are compared through Objects.equals.
	 */
	public static <E> E mergeFields(MergeReport report,String fieldName, E a,E b,E root)
	{
		if(Objects.equals(a,b)) return a;
		else
		if(Objects.equals(a,root) || Objects.equals(b,root))
		{
			//there has been a change in one document, pick this value
			if(Objects.equals(b,root)) return a; else return b;
		} else
		{
			report.addConflictMessage("Conflicting field "+fieldName);
			return a;
		}
	}

	/**
	 * Reports the elements that appear in both given sets.
	 */
	private static <E> void checkOverlap(MergeReport report,String fieldName,Set<E> a,Set<E> b)
	{
		HashSet<E> ret=new HashSet<E>(a);
		ret.retainAll(b);
		if(!ret.isEmpty())
		{
			//one side added what the other removed
			report.addConflictMessage(fieldName+": Disagree about entries "+ret);
		}
	}
	
	/**
	 * Example: root {x,y}, a {x,y,z}, b {y}. Then addA={z} and removeB={x}, and the result is
	 * {y,z}. A's additions and removals are applied after B's.
	 */
	public static <E> Set<E> mergeSets(MergeReport report,String fieldName,Set<E> a,Set<E> b,Set<E> root)
	{
		Set<E> addA=new HashSet<E>(a);
		addA.removeAll(root);
		Set<E> addB=new HashSet<E>(b);
		addB.removeAll(root);
		Set<E> removeA=new HashSet<E>(root);
		removeA.removeAll(a);
		Set<E> removeB=new HashSet<E>(root);
		removeB.removeAll(b);
		checkOverlap(report,fieldName,addA,removeB);
		checkOverlap(report,fieldName,addB,removeA);
		HashSet<E> ret=new HashSet<E>(root);
		ret.addAll(addB);
		ret.removeAll(removeB);
		ret.addAll(addA);
		ret.removeAll(removeA);
		return ret;
	}
	/**
	 * Keys are merged as sets and each value is merged three-way. A key missing from one map
	 * passes null for that side. If both sides add the same key with different values, it is
	 * reported as a conflict and A's value is kept.
	 */
	public static <E,F> Map<E,F> mergeMaps(MergeReport report,String fieldName,Map<E,F> a,Map<E,F> b,Map<E,F> root)
	{
		Set<E> attributeKeys=mergeSets(report,fieldName+" keys",a.keySet(),b.keySet(),root.keySet());
		HashMap<E,F> outmap=new HashMap<E,F>();
		for(E key:attributeKeys)
		{
			outmap.put(key,mergeFields(report,"attribute:"+key,a.get(key),b.get(key),root.get(key)));
		}
		return outmap;
	}
	/**
	 * The result keeps A's order, drops B's removals and appends B's additions at the end. For
	 * example, root [1,2,3], A [3,1,2] and B [1,2,4] give [1,2,4].
	 */
	private static <E> List<E> mergeOrder(MergeReport report,String field,List<E> listA,List<E> listB,List<E> listRoot) throws MergeException
	{
		Set<E> addA=new HashSet<E>(listA);
		addA.removeAll(listRoot);
		Set<E> addB=new HashSet<E>(listB);
		addB.removeAll(listRoot);
		Set<E> removeA=new HashSet<E>(listRoot);
		removeA.removeAll(listA);
		Set<E> removeB=new HashSet<E>(listRoot);
		removeB.removeAll(listB);
		checkOverlap(report,field,addA,removeB);
		checkOverlap(report,field,addB,removeA);
		//addA remove is allowed, cross-list remove and insert is disallowed
		addB.removeAll(removeA);
		removeB.removeAll(addA);
		LinkedList<E> outorder=new LinkedList<E>(listA);
		outorder.removeAll(removeB);
		outorder.addAll(addB);
		return outorder;
	}
	/**
	 * The merged revision names the revisions of A and B as the ones it derives from.
	 */
	private static void mergeRevisionStatus(MergeReport report, LabstoryDocument a,LabstoryDocument b,LabstoryDocument merged)
	{
		LinkedList<BlobID> derives = new LinkedList<BlobID>();
		derives.add(a.info.revstatus.getRevision());
		derives.add(b.info.revstatus.getRevision());
		merged.info.revstatus=new RevisionStatus(BlobID.ZERO,true,derives,new CompressedRevisionGraph(),merged.getSignedBy());
	}
	private static DocumentInfo mergeDocumentInfo(MergeReport report, DocumentInfo a, DocumentInfo b, DocumentInfo root) throws MergeException
	{
		DocumentInfo newinfo=new DocumentInfo();
		// The identity fields must match exactly. A mismatch aborts the whole merge instead of
		// being reported as a conflict.
		if(!a.documentID.equals(b.documentID)) throw new MergeException("Document IDs do not match");
		if(a.dateCreate!=b.dateCreate) throw new MergeException("Document creation dates do not match");
		if(!a.author.equals(b.author)) throw new MergeException("Document authors do not match");
		
		newinfo.documentID=a.documentID;
		newinfo.dateCreate=a.dateCreate;
		newinfo.author=a.author;
		//merge these
		newinfo.title=mergeFields(report,"title",a.title,b.title,root.title);
		newinfo.group=mergeSets(report,"group",a.group,b.group,root.group);
		newinfo.projects=mergeSets(report,"project",a.projects,b.projects,root.projects);
		newinfo.tags=mergeSets(report,"tag",a.tags,b.tags,root.tags);
		// Same scheme as mergeMaps, but the result is written into newinfo.attributes.
		Set<AttributeID> attributeKeys=mergeSets(report,"attribute keys",a.attributes.keySet(),b.attributes.keySet(),root.attributes.keySet());
		for(AttributeID key:attributeKeys)
		{
			newinfo.attributes.put(key,mergeFields(report,"attribute:"+key,a.attributes.get(key),b.attributes.get(key),root.attributes.get(key)));
		}
		return newinfo;
	}
	public static LabstoryDocument merge(MergeReport report,LabstoryDocument a, LabstoryDocument b, LabstoryDocument root) throws MergeException
	{
		// The document info is merged first, so mismatched identities fail before any objects are
		// processed.
		DocumentInfo mergedInfo=mergeDocumentInfo(report,a.info, b.info, root.info);
		LabstoryDocument newdoc=new LabstoryDocument(mergedInfo);
		newdoc.rootdir=a.rootdir;
		List<Long> newoblist=mergeOrder(report,"object list",getOneObjectOrder(a),getOneObjectOrder(b),getOneObjectOrder(root));
		for(long mergeID:newoblist)
		{
			DocumentObject obA=a.getOneObjectByMergeID(mergeID);
			DocumentObject obB=b.getOneObjectByMergeID(mergeID);
			if(obA!=null && obB==null)
			{
				//only A remains
				newdoc.addObject(obA);
			} else
			if(obA==null && obB!=null)
			{
				//only B remains
				newdoc.addObject(obB);
			} else
			{//both exist, then we can just check whether A==B. If not then compare with root
				//check whether same class
				if(!obA.getClass().equals(obB.getClass()))
					throw new MergeException("Two objects have the same mergeID but are of different types: "+(mergeID));

				//get ROOT object
				TupleFormat xmlA=new TupleFormat("ob");
				// Objects are compared by their tuple form, not by equals. Identical tuples need
				// no further merging.
				obA.toTuple(xmlA);
				TupleFormat xmlB=new TupleFormat("ob");
				obB.toTuple(xmlB);
				DocumentObject obRoot=root.getOneObjectByMergeID(mergeID);
				DocumentObject mergedObject;
				if(xmlA.equals(xmlB)) mergedObject=obA; else
				{
					if(obRoot==null)
					{
						//root object does not exist, no way of merging
						report.addConflictMessage("There are two objects with the same mergeID, but the object is not in the root: "+mergeID);
						// With no root object there is no common base to merge against, so A's
						// version is kept.
						mergedObject=obA;
					} else
					{
						if(!obA.getClass().equals(obRoot.getClass()))
							throw new MergeException("Two objects have the same mergeID but are of different type than their root: "+(mergeID));
						//now we can merge

						DocumentObjectMerger<?> merger=obA.getMerger();
						if(merger!=null)
						{
							@SuppressWarnings("unchecked")
							DocumentObjectMerger<DocumentObject> mrg2=(DocumentObjectMerger<DocumentObject>)merger;
							mergedObject=mrg2.mergeCast(report, obA,obB,obRoot);
							// The merged object takes A's merge ID so it keeps the same identity
							// in later merges.
							mergedObject.objectMergeID=obA.objectMergeID;
						} else
						{
							report.addConflictMessage("The object from A was picked in lack of a better merger: "+mergeID);
							mergedObject=obA;
						}
					}
				}
				//merge the object name

				if(obRoot!=null)
					mergedObject.name=mergeFields(report,"object name",obA.name,obB.name,obRoot.name);
				else
				{
					// If the contents also differed, this conflict is reported a second time for
					// the same ID.
					report.addConflictMessage("There are two objects with the same mergeID, but the object is not in the root: "+mergeID);
					mergedObject.name=obA.name;
				}
				
				newdoc.addObject(mergedObject);
			}
		}
		//keep the blobs of both documents
		newdoc.objectBlobs.putAll(a.objectBlobs);
		// B's blobs are added after A's, so on a duplicate key B's blob replaces A's.
		newdoc.objectBlobs.putAll(b.objectBlobs);
		
		// The revision status is set last, using the signer of the merged document.
		mergeRevisionStatus(report,a,b,newdoc);

		return newdoc;
	}
	/**
	 * Returns the merge IDs in the order getObjects returns the objects. This order feeds
	 * mergeOrder.
	 */
	private static List<Long> getOneObjectOrder(LabstoryDocument a)
	{
		LinkedList<Long> list=new LinkedList<Long>();
		for(DocumentObject ob:a.getObjects())
		{
			list.add(ob.objectMergeID);
		}
		return list;
	}
}
