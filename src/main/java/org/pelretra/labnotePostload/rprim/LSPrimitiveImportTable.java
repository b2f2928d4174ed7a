/*
 * Implements an R primitive that copies a table object from the current Labstory document into a
 * numeric R matrix. The name and documentid arguments are read as character scalars, and only an
 * empty documentid is accepted. The object is looked up through the feedback context that
 * RegisterLabstoryLib attaches before any script runs, and each cell becomes a double or NA.
 */
package org.pelretra.labnotePostload.rprim;

import org.pelretra.labnote.client.docobject.table.DocumentObjectTable;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.value.RAtomicType;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueMatrix;
import org.pelretra.r.value.RValueVector;

public class LSPrimitiveImportTable extends LSPrimitive{

	@Override
	public RValueContainer exec(RExecutor exec, REnvironment env, String name)
			throws RExecException {
		RValueVector valVar = env.getReadonlyValueVector(exec, "name").convertReadOnly(RAtomicType.CHARACTER);
		RValueVector valDocumenID = env.getReadonlyValueVector(exec, "documentid").convertReadOnly(RAtomicType.CHARACTER);
		
		String varname = RValueVector.getAsScalarString(valVar);
		String documentid = RValueVector.getAsScalarString(valDocumenID);
			
		// An empty id means the current document; any other value ends in the error at the bottom.
		if(documentid.equals("")){
			//Use current document
			LabstoryDocument doc=feedback.getDocument();
			DocumentObject ob=doc.getObjectByName(varname);
			
			// Anything that is not a DocumentObjectTable, including a null lookup result, falls
			// through to the "No table" error.
			if(ob instanceof DocumentObjectTable){
				DocumentObjectTable table=(DocumentObjectTable) ob;

				RValueMatrix m=RValueMatrix.allocate(RAtomicType.DOUBLE,table.getNumRows(),table.getNumColumns());
				
				double arr[]=(double[]) m.getInternalArray();
				boolean isna[]=m.getInternalIsNA();
				
				for(int r=0;r<table.getNumRows();r++)
					for(int c=0;c<table.getNumColumns();c++){
						LimsAttributeValue v=table.getData(r,c);
						int index=m.computeFlatIndexC(r,c);
						
						// Integers and decimals convert directly, while text is parsed, so "3.5"
						// gives 3.5 and "abc" gives NA; any other value type, or a null cell,
						// becomes NA.
						if(v instanceof LimsAttributeValueInteger)
							arr[index]=((LimsAttributeValueInteger)v).getValue();
						else if(v instanceof LimsAttributeValueDecimal)
							arr[index]=((LimsAttributeValueDecimal)v).getValue().doubleValue();
						else if(v instanceof LimsAttributeValueText){
							try {
								arr[index]=Double.parseDouble(((LimsAttributeValueText)v).getValue());
							} catch (NumberFormatException e) {
								isna[index]=true;
							}
						} else
							isna[index]=true;
					}
				
				return new RValueContainer(m);
			} else
				throw new RExecException("No table with name \""+varname+"\"");
		} else
			throw new RExecException("Cannot currently load objects from other documents");
	}

}
