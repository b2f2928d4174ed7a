package org.pelretra.labnote.client.document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.Revision;

public interface DocumentStorage {
    /**
     * Receives the Client this storage serves. Setup failures surface as IOException.
     */
    public void init(Client client) throws IOException;

    public LabstoryDocument getDocument(DocumentID docid) throws IOException;

    /**
     * The BlobID selects one stored blob of the document, which by getIdRevisionMap can also be a
     * revision id. The single-argument overload takes no such id.
     */
    public LabstoryDocument getDocument(DocumentID docid, BlobID id) throws IOException;

    public InputStream getBlobInputStream(DocumentID docid, BlobID id) throws IOException;

    /**
     * This is used for changes local to this client (like after committing to
     * the repository) and not to store document changes that were pulled from a
     * remote repository. For the latter case, {@link #createDocument} should be used.
     *
     * Store document, its metadata and all of its blobs locally. If the document
     * wasn't stored locally before, store it in the repository for this
     * client. If the document's version is newer then replace the previous one.
     *
     * If the document was modified, the modification is registerd with the
     * repository.
     *
     * If the document has not been modified, an exception is thrown.
     */
    public void storeDocumentLocally(LabstoryDocument doc) throws IOException;

    /**
     * Remove a documents contents from the (local storage of this) repository
     * and from the pending account
     */
    public void removeDocument(DocumentID docid) throws IOException;

    /**
     * If there are changes to local documents, commit them to the repository.
     *
     * Also, pull in changes from the remote repository if there are any and it
     * can be merged without problem.
     *
     * @param committer identifies the user who checked in the changes
     * @param message a comment giving an overview and reason for the changes
     * @param docid the document whose changes are committed
     * @return success if pushing changes was possible, if not, pull from master
     *         and merge them with your changes. Then the push may succeed
     *         again.
     * @throws IOException
     */
    public boolean commitChanges(AuthorID committer, String message, DocumentID docid)
            throws IOException;

    /**
     * Checkout the given revision.
     *
     * This causes files to be created and deleted.
     */
    public void checkoutRevision(DocumentID docid, BlobID revisionId) throws IOException;

    /**
     * Revisions are keyed by BlobID, the same kind of id that checkoutRevision, deleteRevision and
     * getRevision take as a revision id.
     */
    public Map<BlobID, Revision> getIdRevisionMap(DocumentID docid) throws IOException;

    public RevisionStatus getRevisionStatus(DocumentID docid) throws IOException;

    /**
     * Remove a revision from the virtual history.
     *
     * This causes a revision file to be overwritten.
     */
    public void deleteRevision(DocumentID docid, BlobID revisionId) throws IOException;

    /**
     * Revert the current set of changes, if any exist.
     *
     * @return if there was anything to revert
     */
    public boolean revertChanges(DocumentID docid) throws IOException;

    /**
     * Whether a local change set is pending. revertChanges and commitChanges act on that same set
     * of changes.
     */
    public boolean isModified(DocumentID docid) throws IOException;

    /**
     * These are the ids that getBlobInputStream and the two-argument getDocument accept for the
     * same document.
     */
    public Collection<BlobID> getBlobIDs(DocumentID docid) throws IOException;

    /**
     * The length is given separately from the stream, so the caller must know the blob's size
     * before storing it.
     */
    public void storeBlob(DocumentID docid, BlobID blobid, long length, InputStream in) throws IOException;

    public Revision getRevision(DocumentID docid, BlobID revid) throws IOException;

    /**
     * Check if the Document is completely available (not provisional) and fully
     * downloaded (contents *and* metadata).
     *
     * @return true if both the document's contents and its metadata are present
     *      (and so the document exists both locally and remotely), else false
     */
    public boolean documentExists(DocumentID docid) throws IOException;

    /**
     * Create a new "provisional" document with the given id and no
     * metadata. Such a document may later be finished or discarded.
     * 
     * A normal document creation or the synchronization with other devices
     * overrides such a provisional status. In consequence, there may be more
     * references to the document with a provisional status and one of the
     * occasions to use it to store the document to file fails, the provisional
     * status is reset.
     */
    public void createDocument(DocumentID docid) throws IOException;

    /**
     * If a document was created on this device, but was modified in response to
     * a call to {@link DocumentParser#getDocument(DocumentID)}, and now the
     * modifying application has been closed, then finish the document as the
     * modifications will have been saved to the InputStream now.
     * <p>
     * In other words: This is effectively the opposite of
     * {@link #createDocument(DocumentID)}.
     */
    public void finishDocument(DocumentID docid) throws IOException;

    /**
     * Unlike every other method here, this declares no IOException, so callers get no checked
     * storage failure from it.
     */
    public DocumentInfo getDocumentInfo(DocumentID docid);

    /**
     * This is the only way to enumerate stored documents. Every other method is keyed by a single
     * DocumentID.
     */
    public Set<DocumentID> getDocumentIDs() throws IOException;
}
