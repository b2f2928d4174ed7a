/*
 * Holds rich text as a flat list of elements, in which content (strings, values, links) alternates
 * with formatting markers for size, bold, italic and vertical alignment that govern the content
 * after them. fromTuple and toTuple map the list to and from a "text" tuple whose entries each
 * start with a type tag, and loading rewrites time, duration and map-coordinate entries as value
 * elements. A three-way merge chops all three versions into single words and whitespace
 * characters, merges the lists, then canonicalizes them. canonicalizeElements brings a list to one
 * normal form by joining strings, sorting marker runs and dropping trailing, overridden and
 * default markers. The same normal form is applied to generated random content.
 */
package org.pelretra.labnote.client.docobject.text;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.merging.ListMergerUtility;
import org.pelretra.labnote.client.merging.MergeException;
import org.pelretra.labnote.client.merging.MergeReport;
import org.pelretra.labnote.client.revfile.BlobID;

public class DocumentObjectText extends DocumentObject implements Serializable {

	/**
	 * Elements are in reading order. randomContent replaces this list with a new ArrayList.
	 */
	public List<TextElement> text=new LinkedList<TextElement>();

	public static class DocumentObjectTextMerger extends DocumentObjectMerger<DocumentObjectText> {

		@Override
		public DocumentObject merge(MergeReport report, DocumentObjectText obA, DocumentObjectText obB, DocumentObjectText obRoot) throws MergeException {
			// Chopping lets the list merge match edits word by word, e.g. "hi you" becomes "hi", "
			// ", "you". Canonicalizing afterwards joins the pieces back into whole strings.
			List<TextElement> outlist=ListMergerUtility.mergeLists3way(report, DocumentObjectText.chopElements(obA.text), DocumentObjectText.chopElements(obB.text), DocumentObjectText.chopElements(obRoot.text));
			outlist=canonicalizeElements(outlist);
			System.out.println(outlist);
			DocumentObjectText mergeOb=new DocumentObjectText();
			mergeOb.text.addAll(outlist);
			return mergeOb;
		}
	}

	@Override
	public void fromTuple(TupleFormat xml) {
		// Index 1 of the "text" tuple holds the list that toTuple writes. String 0 of each entry
		// is its type tag, and an unknown tag aborts with a RuntimeException.
		TupleFormat list=xml.findTuple("text").getTuple(1);

		// Clearing first means a load replaces any existing content instead of appending to it.
		text.clear();
		
		for(TupleFormat tf:list.getTuples()) {
			String ttype=tf.getString(0);
			TextElement e;
			if(ttype.equals("s")) {
				e=new TextElementString(tf);
			} else if(ttype.equals("b")) {
				e=new TextElementBold(tf);
			} else if(ttype.equals("i")) {
				e=new TextElementItalic(tf);
			} else if(ttype.equals("h")) {
				e=new TextElementSize(tf);
			} else if(ttype.equals("va")) {
				e=new TextElementVAlign(tf);
			} else if(ttype.equals("list")) {
				e=new TextElementList(tf);
			} else if(ttype.equals("time")) { //COMPATIBILITY
				e=new TextElementTime(tf);
			} else if(ttype.equals("duration")) { //COMPATIBILITY
				e=new TextElementDuration(tf);
			} else if(ttype.equals("link")) { //COMPATIBILITY
				e=new TextElementLink(tf);
			} else if(ttype.equals("mapcoord")) { //COMPATIBILITY
				e=new TextElementMapCoordinate(tf);
			} else if(ttype.equals("value")) { //COMPATIBILITY
				e=new TextElementValue(tf);
			} else {
				throw new RuntimeException("Unknown type: "+ttype);
			}
			
			//COMPATIBILITY: Replace instances of previous versions
			if(e instanceof TextElementMapCoordinate) {
				// Coordinate, time and duration entries become value elements here, so after a
				// load the list holds none of those three classes.
				TextElementMapCoordinate m=(TextElementMapCoordinate)e;
				e=new TextElementValue(new LimsAttributeValueMapcoord(m.getLatitudeMicro(),m.getLongitudeMicro()));
			} else if(e instanceof TextElementTime) {
				TextElementTime m=(TextElementTime)e;
				e=new TextElementValue(new LimsAttributeValueTime(m.timestamp));
			} else if(e instanceof TextElementDuration) {
				TextElementDuration m=(TextElementDuration)e;
				e=new TextElementValue(new LimsAttributeValueDuration(m.duration));
			}
			
			
			text.add(e);
		}
		
	}

	@Override
	public void toTuple(TupleFormat xml) {
		LinkedList<TupleFormat> listtf=new LinkedList<TupleFormat>();
		for(TextElement e:text) {
			listtf.add(e.toTuple());
		}
		// The element tuples are wrapped in one list tuple and stored second in a "text" tuple,
		// which is the shape fromTuple reads back with getTuple(1).
		TupleFormat tf=new TupleFormat(listtf.toArray());
		xml.addElement(new TupleFormat("text",tf));
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb) {
		// Only string content reaches the search text, plus one newline for each size marker;
		// every other element adds nothing.
		for(TextElement e:text) {
			if(e instanceof TextElementString) {
				sb.append(((TextElementString)e).str);
			} else if(e instanceof TextElementSize) {
				sb.append("\n");
			}
		}
	}

	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return new DocumentObjectTextMerger();
	}

	public static ArrayList<TextElement> canonicalizeElements(List<TextElement> list) {
		// Joining first makes adjacent strings count as one content element in the checks below.
		ArrayList<TextElement> newlist=mergeStringElements(list);

		//Remove all trailing non text from the end
		int lastStringIndex=0;
		// lastStringIndex ends one past the last content element. If there is no content it stays
		// 0, and the whole list is removed.
		for(int i=0;i<newlist.size();i++) {
			if(newlist.get(i).isContent()) {
				lastStringIndex=i+1;
			}
		}
		while(newlist.size()>lastStringIndex) {
			newlist.remove(newlist.size()-1);
		}

		//Sort all sequences of non text
		LabnoteUtil.bubbleSort(newlist, textElementComparator);

		//Remove unused non-text elements
		for(int i=0;i<newlist.size();) {
			// A marker is kept only if content follows before another marker of its own class. For
			// example, in [size 1, bold, size 2, "x"], size 1 goes because size 2 overrides it. i
			// advances only when nothing was removed, since a removal shifts the next element into
			// slot i.
			TextElement a=newlist.get(i);
			if(!a.isContent()) {
				boolean useful=false;
				for(int j=i+1;j<newlist.size();j++) {
					TextElement b=newlist.get(j);
					if(b.isContent()) {
						useful=true;
						break;
					} else if(b.getClass().equals(a.getClass())) {
						break;
					}
				}
				if(!useful) {
					newlist.remove(i);
				} else {
					i++;
				}
			} else {
				i++;
			}
		}
		
		//Remove the topmost (if any) elements if they match the default
		Integer indexVAlign=firstIndexOfClass(newlist,TextElementVAlign.class);
		// Only the first marker of each class is checked. Strings left next to each other by this
		// removal are joined again before returning.
		if(indexVAlign!=null && ((TextElementVAlign)newlist.get(indexVAlign)).value==TextElementVAlign.VAlign.MID) {
			// The int cast selects remove(int index); passing the Integer would call
			// remove(Object) and search for an equal element instead.
			newlist.remove((int)indexVAlign);
		}
		Integer indexSize=firstIndexOfClass(newlist,TextElementSize.class);
		if(indexSize!=null && ((TextElementSize)newlist.get(indexSize)).size==0) {
			newlist.remove((int)indexSize);
		}
		Integer indexItalic=firstIndexOfClass(newlist,TextElementItalic.class);
		if(indexItalic!=null && ((TextElementItalic)newlist.get(indexItalic)).enabled==false) {
			newlist.remove((int)indexItalic);
		}
		Integer indexBold=firstIndexOfClass(newlist,TextElementBold.class);
		if(indexBold!=null && ((TextElementBold)newlist.get(indexBold)).enabled==false) {
			newlist.remove((int)indexBold);
		}
		
		return mergeStringElements(newlist);
	}

	/**
	 * Returns the index of the first instance of cl (subclasses count), or null if there is none;
	 * each caller checks for null before unboxing.
	 */
	private static <E> Integer firstIndexOfClass(List<E> list, Class<? extends E> cl) {
		for(int i=0;i<list.size();i++) {
			if(cl.isInstance(list.get(i))) {
				return i;
			}
		}
		return null;
	}
	
	/**
	 * Ranks markers as size, bold, italic, then alignment, and reports any pair that involves
	 * content as equal, so content gives the sort no reason to move. mapInt throws for a
	 * non-content element outside these four classes.
	 */
	private static final Comparator<TextElement> textElementComparator = new Comparator<TextElement>() {

		private int mapInt(TextElement o) {
			if(o instanceof TextElementSize) {
				return 1;
			} else if(o instanceof TextElementBold) {
				return 2;
			} else if(o instanceof TextElementItalic) {
				return 3;
			} else if(o instanceof TextElementVAlign) {
				return 4;
			} else throw new RuntimeException("Not comparable: "+o.getClass());
		}

		@Override
		public int compare(TextElement o1, TextElement o2) {
			if(o1.isContent() || o2.isContent()) {
				return 0;
			}
			int a=mapInt(o1);
			int b=mapInt(o2);
			if(a<b) {
				return -1;
			} else if(a>b) {
				return 1;
			} else {
				return 0;
			}
		}
	};
	

	/**
	 * Combine adjacent string elements.
	 * Clear empty string elements
	 */
	private static ArrayList<TextElement> mergeStringElements(List<TextElement> list) {
		ArrayList<TextElement> newlist=new ArrayList<TextElement>();
		
		// A run of strings collects here and is written as one element when a non-string arrives
		// or the list ends. A run with empty total text is never written, so ["ab", "", "c"]
		// becomes ["abc"] and a lone "" disappears.
		StringBuilder lastString=new StringBuilder();
		for(TextElement el:list) {
			if(el instanceof TextElementString) {
				lastString.append(((TextElementString) el).str);
			} else {
				if(lastString.length()>0) {
					newlist.add(new TextElementString(lastString.toString()));
					lastString=new StringBuilder();
				}
				newlist.add(el);
			}
		}
		if(lastString.length()>0) {
			newlist.add(new TextElementString(lastString.toString()));
			lastString=new StringBuilder();
		}
		
		return newlist;
	}
	
	/**
	 * Break up so that each TextElementString only contain a single word
	 * or a whitespace or a linebreak.
	 */
	private static ArrayList<TextElement> chopElements(List<TextElement> list) {
		ArrayList<TextElement> newlist=new ArrayList<TextElement>();
		
		for(TextElement el:list) {
			if(el instanceof TextElementString) {
				String str=((TextElementString) el).str;
				StringBuilder sb=new StringBuilder();
				// Each whitespace character becomes its own element and the characters between
				// them form one word, e.g. "a  b\n" gives "a", " ", " ", "b", "\n". Non-string
				// elements pass through unchanged.
				for(int i=0;i<str.length();i++) {
					char c=str.charAt(i);
					if(Character.isWhitespace(c)) {
						if(sb.length()>0) {
							newlist.add(new TextElementString(sb.toString()));
							sb=new StringBuilder();
						}
						newlist.add(new TextElementString(Character.toString(c)));
					} else {
						sb.append(c);
					}
				}
				if(sb.length()>0) {
					newlist.add(new TextElementString(sb.toString()));
				}
			} else {
				newlist.add(el);
			}
		}
		
		return newlist;
	}

	/**
	 * Text elements hold no blob references, so nothing is added.
	 */
	@Override
	public void getBlobReferences(Set<BlobID> refs) {
	}

	
	/**
	 * Expected result: "a", the size 2 and bold true markers, then "bc". The trailing italic true
	 * is cut, size 1 is overridden by size 2 before any text, and the first bold and italic
	 * markers are off and are removed. Removing italic off leaves "b" and "c" adjacent, so they
	 * are joined.
	 */
	public static void main(String[] args) {
		DocumentObjectText obA=new DocumentObjectText();
		obA.text.add(new TextElementBold(false));
		obA.text.add(new TextElementString("a"));
		obA.text.add(new TextElementSize(1));
		obA.text.add(new TextElementBold(true));
		obA.text.add(new TextElementSize(2));
		obA.text.add(new TextElementString("b"));
		obA.text.add(new TextElementItalic(false));
		obA.text.add(new TextElementString("c"));
		obA.text.add(new TextElementItalic(true));
		
		System.out.println(canonicalizeElements(obA.text));
	}
	
	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		// Each of the 1000 draws picks a string, bold or italic element with equal chance, and the
		// string is a random number's digits.
		for(int i=0;i<1000;i++) {
			int rand=(int)(Math.random()*3);
			if(rand==0) {
				text.add(new TextElementString(""+Math.random()));
			} else if(rand==1) {
				text.add(new TextElementBold(Math.random()>0.5));
			} else if(rand==2) {
				text.add(new TextElementItalic(Math.random()>0.5));
			}
		}
		
		//Canonicalize content
		text=canonicalizeElements(text);
	}
	
	@Override
	public boolean equals(Object obj) {
		// The cast depends on documentObjectEquals having accepted obj. The text lists are then
		// compared in order with each element's equals.
		if(documentObjectEquals(obj)) {
			DocumentObjectText o=(DocumentObjectText)obj;
			return text.equals(o.text);
		} else {
			return false;
		}
	}
	
}
