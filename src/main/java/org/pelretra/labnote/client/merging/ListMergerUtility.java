package org.pelretra.labnote.client.merging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;

public class ListMergerUtility
{
	/**
	 * Each side is diffed against root. A deletion by either side removes the root element.
	 * Insertions are placed before the root element at the same index.
	 */
	public static <E>List<E> mergeLists3way(MergeReport report,List<E> obA,List<E> obB,List<E> obRoot) throws MergeException
	{
		MergeSequenceList<E> seqA=new MergeSequenceList<E>(obA);
		MergeSequenceList<E> seqB=new MergeSequenceList<E>(obB);
		MergeSequenceList<E> seqRoot=new MergeSequenceList<E>(obRoot);
		// Calculate the differences of A and B against the root.
		final SequenceComparatorList<E> comparator = new SequenceComparatorList<E>();
		// Replacements are split so that each edit is a pure delete or a pure insert.
		EditList diffA=replaceReplaceEdits(new HistogramDiff().diff(comparator,seqRoot,seqA));
		EditList diffB=replaceReplaceEdits(new HistogramDiff().diff(comparator,seqRoot,seqB));
		System.out.println(diffA);
		System.out.println(diffB);
		//make a flat bitmap for deletions
		boolean []delBitmap=new boolean[seqRoot.size()];
		insertDeletions(delBitmap,diffA);
		insertDeletions(delBitmap,diffB);
		for(int i=0;i<delBitmap.length;i++)
			if(delBitmap[i]) System.out.print("X"); else System.out.print("_");
		System.out.println();
		//use a new conflict-aware structure for insertions
		ArrayList<LinkedList<E>> insertBitmap=new ArrayList<LinkedList<E>>();
		// The list is pre-filled with nulls so set(i) works. Null means nothing was inserted at
		// that index; the extra last index holds what is appended after the root's end.
		for(int i=0;i<=seqRoot.size();i++)
			insertBitmap.add(null);
		insertInsertions(report,insertBitmap,diffA,seqA);
		insertInsertions(report,insertBitmap,diffB,seqB);
		//make the final list
		List<E> outlist=new LinkedList<E>();
		for(int i=0;i<=seqRoot.size();i++)
		{
			LinkedList<E> here=insertBitmap.get(i);
			// Insertions at an index are emitted even when the root element there was deleted.
			if(here!=null) outlist.addAll(here);
			if(i<seqRoot.size() && !delBitmap[i])
				outlist.add(seqRoot.get(i));
		}
		return outlist;
	}
	private static <E>void insertInsertions(MergeReport report,List<LinkedList<E>> bitmap,EditList editlist,MergeSequenceList<E> seq)
	{
		for(Edit e:editlist)
		{
			if(e.getBeginA()==e.getEndA())
			{
				if(e.getBeginB()<e.getEndB())
				{
					int i=e.getBeginA();
					{
						LinkedList<E> here=bitmap.get(i);
						// When a second side inserts different items at the same index, its items go
						// after the first side's items. A is processed first, so its items come first.
						if(here==null) bitmap.set(i,here=new LinkedList<E>());
						else if(here.equals(seq.list.subList(e.getBeginB(),e.getEndB())))
							continue;
						else
							report.addConflictMessage("Text merge: potential insert conflict at root position "+i);
						for(int j=e.getBeginB();j<e.getEndB();j++)
							here.add(seq.get(j));
					}
				}
			}
		}
		
	}
	private static void insertDeletions(boolean []bitmap,EditList editlist)
	{
		for(Edit e:editlist)
		{
			if(e.getBeginA()<e.getEndA())
			{
				if(e.getBeginB()==e.getEndB())
				{
					for(int i=e.getBeginA();i<e.getEndA();i++)
						bitmap[i]=true;
				}
			}
		}
	}
	//divide replace-replace entries into delete + insert
	private static EditList replaceReplaceEdits(EditList list)
	{
		EditList newlist=new EditList(list.size());
		for(Edit e:list)
		{
			if(e.getBeginA()<e.getEndA())
			{
				if(e.getBeginB()<e.getEndB())
				{//this is a replace
					newlist.add(new Edit(e.getBeginA(),e.getEndA(),0,0));
					newlist.add(new Edit(e.getBeginA(),e.getBeginA(),e.getBeginB(),e.getEndB()));
					continue;
				}
			}
			newlist.add(e);
		}		
		return newlist;
	}
	private static class SequenceComparatorList<E> extends SequenceComparator<MergeSequenceList<E>>
	{
		@Override
		public boolean equals(MergeSequenceList<E> a, int ai, MergeSequenceList<E> b,
				int bi) {
			// Matching relies on the elements' equals and hashCode, which must agree with each
			// other.
			return a.get(ai).equals(b.get(bi));
		}
		@Override
		public int hash(MergeSequenceList<E> seq, int ptr) {
			return seq.get(ptr).hashCode();
		}
		
	}
	
	private static class MergeSequenceList<E> extends Sequence
	{
		private List<E> list;
		public MergeSequenceList(List<E> list)
		{
			this.list=list;
		}

		@Override
		public int size() {
			return list.size();
		}
		public E get(int i)
		{
			return list.get(i);
		}
	}
}
