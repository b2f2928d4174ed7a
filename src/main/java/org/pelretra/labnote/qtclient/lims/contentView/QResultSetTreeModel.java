/*
 * Adapts a ResultSetTree to Qt's item model with a single column. The constructor numbers every
 * item below the invisible root in depth-first order and records each item's parent. Every
 * QModelIndex carries the number of the item it points to as its internal ID. index, parent and
 * data translate between these numbers and tree items through the two maps, while a null index
 * stands for the root. Each item is shown as its record's attributes written as key=value pairs.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;

import java.util.HashMap;

import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.resultset.ResultSetTree;
import org.pelretra.labnote.client.lims.resultset.ResultSetTreeItem;

public class QResultSetTreeModel extends QAbstractItemModel {

    private ResultSetTree tree=new ResultSetTree();
    
    /**
     * Map from ResultSetTreeItems to indices.
     * Used for QT data object indexer
     */
    private HashMap<ResultSetTreeItem, Integer> mapRsInt=new HashMap<ResultSetTreeItem, Integer>();
    /**
     * Inverse of mapRsInt; the two maps are filled together, so IDs and items map to each other
     * one to one.
     */
    private HashMap<Integer, ResultSetTreeItem> mapIntRs=new HashMap<Integer, ResultSetTreeItem>();
    

    /**
     * For a given tree item find its parent
     */
    private HashMap<ResultSetTreeItem, ResultSetTreeItem> parentFor=new HashMap<ResultSetTreeItem, ResultSetTreeItem>();
    
    
    public QResultSetTreeModel(ResultSetTree tree) {
        this.tree=tree;
        
        
        //Assign IDs to the items. 
        int id=0;
        // Top-level items get no parentFor entry, and parent() later reads that as having the root
        // as parent. Example: root children A (with child A1) and B get the IDs A=0, A1=1, B=2.
        for(ResultSetTreeItem child:tree.root.children){
            id=assignIDrecursive(child,id);
        }
        
    }

    /**
     * Go through tree recursively and assign a unique ID to each node, starting from some number. 
     * Assume id, map numbers are not conflicting initially     
     */
    private int assignIDrecursive(ResultSetTreeItem root, int id) {
        // Returns the next free ID, so a sibling's numbering continues after the whole subtree of
        // the sibling before it.
        mapRsInt.put(root,id);
        mapIntRs.put(id,root);
        id++;
        
        for(ResultSetTreeItem child:root.children){
            parentFor.put(child, root);
            id=assignIDrecursive(child, id);
        }
        return id;
    }

    
    /**
     * Create a model index. Used to refer to the object model
     */
    private QModelIndex createIndex(int row, int col, ResultSetTreeItem parent){
        // Despite the argument name, the item given is the one the index points to, and its ID
        // becomes the index's internal ID.
        return this.createIndex(row, col, mapRsInt.get(parent).intValue());
    }
    
    /**
     * Convert QModelIndex -> internal ID -> ResultSetTreeItem
     * @param index
     * @return
     */
    private ResultSetTreeItem getRsItem(QModelIndex index){
        // Gives null for an internal ID that was never assigned.
        return mapIntRs.get((int)(index.internalId()));        
    }
    
    
    public Qt.ItemFlags flags(QModelIndex index){
        return new Qt.ItemFlags(
                Qt.ItemFlag.ItemIsEditable,
                Qt.ItemFlag.ItemIsSelectable,
                Qt.ItemFlag.ItemIsEnabled);
    }
    
    public int columnCount(QModelIndex parent) {
        return 1;
    }

    @Override
    public Object data(QModelIndex index, int role) {
        ResultSetTreeItem item=getRsItem(index);
        if(item==null)return null;
        
        if(role==Qt.ItemDataRole.DisplayRole || role==Qt.ItemDataRole.EditRole){
            StringBuilder sb=new StringBuilder();
            
            // Keys follow the iteration order of the record's value table and are separated by a
            // comma and a space, so two attributes give something like "a=1, b=2"; a record with
            // no values shows an empty string.
            for(LimsAttributeID key: item.record.valueTable.keySet()){
                boolean first = sb.length()==0;
                if(!first)sb.append(", ");
                
                sb.append(key);
                sb.append("=");
                sb.append(QLimsValueFormatter.formatValue(item.record.valueTable.get(key)));
                
            }
            
            return sb.toString();
        }else if(role==Qt.ItemDataRole.UserRole){
            // The user role hands out the tree item itself, which callers cast back to read its
            // record or reference.
            return item;
        }else{
            return null;
        }
    }
    
    public QModelIndex index(int row, int col, QModelIndex parent) {
        if(isRoot(parent)){
            // Top-level rows are looked up on the tree root and deeper rows on the parent's item;
            // in both cases the index carries the child's ID.
            return createIndex(row,col,tree.root.getChild(row));
        }else{
            return createIndex(row,col,mapRsInt.get(getRsItem(parent).getChild(row)).intValue());
        }
    }
    
    
    
    
    
    public QModelIndex parent(QModelIndex index) {
        if(isRoot(index)){
            return null;
        }else{
            ResultSetTreeItem thisItem=getRsItem(index);
            // A top-level item has no parentFor entry, so its parent is the root, given as a null
            // index.
            ResultSetTreeItem parentItem=parentFor.get(thisItem);
            if(parentItem==null)return null;
            ResultSetTreeItem parentParentItem=parentFor.get(parentItem);
            
            // The parent's row is its position among its own siblings, found on the grandparent,
            // or on the tree root when the parent is top-level. Example: for A1 under A, the row
            // is A's position among the root's children, which is 0.
            int row;
            if(parentParentItem==null){
                row=tree.root.getChildIndex(parentItem);
            }else{
                row=parentParentItem.getChildIndex(parentItem);
            }

            return createIndex(row, 0, mapRsInt.get(parentItem).intValue());
        }
    }
    
    

    public int rowCount(QModelIndex index) {
        if(isRoot(index)){
            // The root's row count is the number of top-level items.
            return tree.root.getNumChildren();
        }else{
            ResultSetTreeItem item=getRsItem(index);
            if(item==null){
                System.out.println("intrs: "+mapIntRs);
                System.out.println("rsint: "+mapRsInt);
                System.err.println("bad row count for "+index.row()+"  "+index.column()+"  "+index.internalId());
                
            }
            return item.getNumChildren();
        }
    }

    
    
    private boolean isRoot(QModelIndex index) {
        if(index==null){
            return true;
        }else{
            return false;
        }
    }
    

}
