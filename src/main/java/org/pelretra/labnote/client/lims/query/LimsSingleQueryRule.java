/*
 * Holds one comparison of an attribute with a value and turns it into a LimsQuery tree, and
 * combineAll ANDs many of them. The operator is an int code, and the static tables give each code
 * its symbol and a listing order.
 */
package org.pelretra.labnote.client.lims.query;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeMap;

import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeText;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

/** serializable a query rule */
public class LimsSingleQueryRule implements Serializable{

	/**
	 * Operator codes in the order the static block adds them. mapOpName gives each code's symbol,
	 * which getQuery also uses as the SQL operator for values that are not text.
	 */
	public static LinkedList<Integer> opList = new LinkedList<Integer>();
	public static TreeMap<Integer,String> mapOpName = new TreeMap<Integer,String>();
	public static final int OP_EQUAL=0;
	public static final int OP_NOTEQUAL=1;
	public static final int OP_LESS=2;
	public static final int OP_LESSEQ=3;
	public static final int OP_GREATER=4;
	public static final int OP_GREATEREQ=5;
	
	static{
		mapOpName.put(OP_EQUAL, "=");
		mapOpName.put(OP_NOTEQUAL, "\u2260");
		mapOpName.put(OP_LESS, "<");
		mapOpName.put(OP_LESSEQ, "<=");
		mapOpName.put(OP_GREATER, ">");
		mapOpName.put(OP_GREATEREQ, ">=");
		opList.clear();
		opList.add(OP_EQUAL);
		opList.add(OP_NOTEQUAL);
		opList.add(OP_LESS);
		opList.add(OP_LESSEQ);
		opList.add(OP_GREATER);
		opList.add(OP_GREATEREQ);
	}
	
	public LimsAttributeReference attrRef;
	public LimsAttributeValue value;
	public int operation;
	
	
	public LimsSingleQueryRule(LimsAttributeReference attrRef, LimsAttributeValue value, int operation) {
		super();
		this.attrRef = attrRef;
		this.value = value;
		this.operation = operation;
	}

	/** give the corresponding LIMS query */
	public LimsQuery getQuery(){
		// A rule with no attribute gives no query, and combineAll drops it.
		if(attrRef==null) return null;
		
		LimsQuery qvar = new LimsQueryVariable(attrRef.getAttribute());
		LimsQuery qval = value.toQueryConstant();
		LimsQuery qRelation;

		// Text is matched with LIKE, with * turned into %. Text without a wildcard is wrapped, so
		// "abc" becomes "%abc%" while "ab*c" stays "ab%c". Only equal and not-equal apply to text;
		// any other operator gives null.
		if(value.getType()==LimsAttributeTypeText.getInstance()){
			String thetext = ((LimsAttributeValueText)value).getValue();
			thetext = thetext.replace('*', '%');
			if(thetext.indexOf('%')==-1){
				thetext = "%"+thetext+"%";
			}
			qval = (new LimsAttributeValueText(thetext)).toQueryConstant();
			
			if(operation==OP_EQUAL){
				qRelation = new LimsQueryInfix("LIKE", qvar,qval);
			}else if(operation==OP_NOTEQUAL){
				qRelation = new LimsQueryNot(new LimsQueryInfix("LIKE", qvar,qval));	
			}else{
				qRelation = null;				
			}
		}else{
			// Not-equal is built as NOT(=) because the symbol stored for it is not an SQL
			// operator.
			if(operation==OP_NOTEQUAL){
				qRelation = new LimsQueryNot(new LimsQueryInfix("=", qvar,qval));
			}else{
				String opname = mapOpName.get(operation);
				qRelation = new LimsQueryInfix(opname, qvar,qval);
			}
		}
				
		return qRelation;			
	}
	
	/** Take a lot of rules and combine to AND */
	public static LimsQuery combineAll(Collection<LimsSingleQueryRule> rules){
		LimsQuery totq = null;
		for(LimsSingleQueryRule r:rules){
			if(r!=null){
				LimsQuery qRelation = r.getQuery();
				if(totq==null){
					totq = qRelation;
				}else if(qRelation!=null){
					totq = new LimsQueryAnd(totq,qRelation);
				}
			}
		}
		return totq;
	}
	
}
