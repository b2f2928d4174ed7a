/*
 * Exposes an in-memory LIMS result set as a Qt table model, with one column per result column and
 * one row per result row. Every cell lookup first moves the result set's current row through
 * setRow and then reads the column. The result set therefore acts as a shared cursor that each
 * call repositions. Display text comes from QLimsValueFormatter, while the user role returns the
 * record reference behind a cell.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.QVariant;
import com.trolltech.qt.QtBlockedSlot;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractTableModel;

import java.io.IOException;

import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

public class QResultSetTableModel extends QAbstractTableModel {
    private LimsResultSetMemory rs;
    /**
     * Built as the identity map (rowmap[i] == i) with one entry per result set row, so view row 3
     * reads result set row 3.
     */
    private int[] rowmap;  //indexed by view row, give result set row
    
    
    public QResultSetTableModel(LimsResultSetMemory rs) {
        this.rs=rs;
        this.rowmap=new int[rs.getNumRows()];
        for(int i=0;i<rowmap.length;i++){
            rowmap[i]=i;
        }
    }
    
    public int columnCount(QModelIndex parent) {
        return rs.getNumColumns();
    }    


    /**
     * Returns the raw value rather than formatted text; an I/O error is printed and gives null.
     */
    public LimsAttributeValue valueAt(QModelIndex index){
        try {
            setRow(index.row());
            return rs.getValue(index.column());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    public Object data(QModelIndex index, int role) {
        if(role==Qt.ItemDataRole.DisplayRole || role==Qt.ItemDataRole.EditRole){
            try {
                setRow(index.row());
                LimsAttributeValue value = rs.getValue(index.column());
                
                String formattedOutput = QLimsValueFormatter.formatValue(value);

                return formattedOutput;
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O error the cell shows this fixed text instead of a value.
                return "I/O error";
            }
        }else if(role==Qt.ItemDataRole.UserRole){
            try {
                setRow(index.row());
                // The reference is looked up for the cell's column as well as its row.
                return rs.getRecordReference(index.column());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null; 	
        }
    }

    
    private void setRow(int row){
        rs.setCurrentRow(rowmap[row]);
        
    }
    
    
    
    public int rowCount(QModelIndex parent) {
        return rs.getNumRows();
    }

    
    
    @QtBlockedSlot
    public Qt.ItemFlags flags(QModelIndex index){
        // Every cell is reported as editable, selectable and enabled.
        return new Qt.ItemFlags(
                Qt.ItemFlag.ItemIsEditable,
                Qt.ItemFlag.ItemIsSelectable,
                Qt.ItemFlag.ItemIsEnabled);
    }

    @Override
    @QtBlockedSlot
    public Object headerData(int index, Qt.Orientation orientation, int role) {
        // Headers get no icon.
        if(role==Qt.ItemDataRole.DecorationRole){
            return null;
        }else if(role==Qt.ItemDataRole.DisplayRole || role==Qt.ItemDataRole.EditRole){
            // Column headers use the attribute's short name, an index past the last column gets no
            // header, and rows get no header text.
            if(orientation.equals(Qt.Orientation.Horizontal)){
                if(index<rs.getNumColumns()){
                    return rs.getColumns().get(index).getAttribute().getShortName();
                }else{
                    return null;
                }
            }else if(orientation.equals(Qt.Orientation.Vertical)){
                return null;
            }else{
                System.err.println("Bad orientation");
                return new QVariant();
            }
        }else{
            return null;
        }
    }    

}
