package org.pelretra.labnote.client.lims.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.favourite.FavouriteObject;
import org.pelretra.labnote.testing.LabstoryTestUtil;

/**
 * A view into the LIMS
 */
public class LimsView implements FavouriteObject<LimsView>, Serializable
{
	// / Maximal length of the name parameter
	public static int nameMaxLength = 100;

	// / A name for this view
	public String name = "";
	
	// / The list of tables that should be queried by this view
	public List<LimsTableReference> tables = new LinkedList<LimsTableReference>();

	/**
	 * Explicit foreign keys of this view; in both the tuple and the stream form they come after
	 * the tables.
	 */
	public List<LimsForeignKeyWithSource> keys = new LinkedList<LimsForeignKeyWithSource>();
	 
	/**
	 * In the case of no explicit foreign keys, if this flag is set, then implicit
	 * foreign keys between all columns with identical names will be produced.
	 * E.g. if the cell line table and the cell line data table have a column id -> id
	 * the view will contain a foreign key relation between those to.
	 */
	public boolean implicitForeignKeys;
	
	/**
	 * Use outer join instead of inner join
	 */
	public boolean outerJoin;

	public LimsView(){
		
	}
	
	/**
	 * Copies the lists shallowly: the new view has its own lists, but the table references and
	 * keys in them are the same objects as in the source view.
	 */
	public LimsView(LimsView view){
		this.name = view.name;
		this.tables.addAll(view.tables);
		this.keys.addAll(view.keys);
		this.implicitForeignKeys = view.implicitForeignKeys;
		this.outerJoin = view.outerJoin;
	}
	
	/**
	 * Uses only the tables. This stays consistent with equals, because equal views always have
	 * equal table lists.
	 */
	@Override
	public int hashCode()
	{
		// no inspired hash function..
		return tables.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof LimsView)
		{
			LimsView o = (LimsView) obj;
			
			if (!this.name.equals(o.name) || !this.tables.equals(o.tables) || !this.keys.equals(o.keys) || this.implicitForeignKeys != o.implicitForeignKeys || this.outerJoin != o.outerJoin)
				return false;
			
			return true;
		}
		return false;
	}

	/**
	 * Layout: the head holds "name", "impkeys" and "outerjoin". Then comes one "table" element per
	 * table and one "key" element per key, in list order. fromTuple reads them back by these
	 * names.
	 */
	public TupleFormat toTuple()
	{
		TupleFormat tf = new TupleFormat(new TupleFormat("name", this.name), new TupleFormat("impkeys", this.implicitForeignKeys), new TupleFormat("outerjoin", this.outerJoin));
		
		for (LimsTableReference ref : this.tables)
		{
			tf.addElement(new TupleFormat("table", ref.toTuple()));
		}
		
		for (LimsForeignKeyWithSource key : this.keys)
		{
			tf.addElement(new TupleFormat("key", key.toTuple()));
		}
		return tf;
	}


	/**
	 * Appends to the existing lists rather than replacing them, so call it on a fresh view or
	 * tables and keys end up duplicated.
	 */
	public void fromTuple(TupleFormat tf)
	{
		this.name = tf.findTuple("name").getString(1);
		this.implicitForeignKeys = tf.findTuple("impkeys").getBoolean(1);
		this.outerJoin = tf.findTuple("outerjoin").getBoolean(1);
		
		for (TupleFormat tfTable : tf.findTuples("table"))
		{
			this.tables.add(LimsTableReference.fromTuple(tfTable.getTuple(1)));
		}
		
		for (TupleFormat tfKey : tf.findTuples("key"))
		{
			this.keys.add(LimsForeignKeyWithSource.fromTuple(tfKey.getTuple(1)));
		}
	}

	
	/**
	 * Random name and flags with exactly three tables and three keys, built from the test
	 * utilities.
	 */
	public static LimsView randomInstance()
	{
		LimsView v = new LimsView();
		v.name = LabstoryTestUtil.randomString(nameMaxLength);
		v.implicitForeignKeys = LabstoryTestUtil.randomBoolean();
		v.outerJoin = LabstoryTestUtil.randomBoolean();
		for (int i = 0; i < 3; i++)
			v.tables.add(LimsTableReference.randomInstance());
		for (int i = 0; i < 3; i++)
			v.keys.add(LimsForeignKeyWithSource.randomInstance());
		
		return v;
	}
	
	/**
	 * Must read fields in exactly the order toStream writes them: name, the two flags, the table
	 * count and tables, then the key count and keys. Like fromTuple, it appends to the current
	 * lists.
	 */
	public void fromStream(DataInputStream dis) throws IOException
	{
		this.name = LabnoteUtil.readStringN(dis, nameMaxLength);
		this.implicitForeignKeys = dis.readBoolean();
		this.outerJoin = dis.readBoolean();
		int countTable = dis.readInt();
		for (int i = 0; i < countTable; i++){
			tables.add(LimsTableReference.fromStream(dis));
		}
		
		int countRef = dis.readInt();
		for (int i = 0; i < countRef; i++){
			keys.add(LimsForeignKeyWithSource.fromStream(dis));
		}
	}
	
	/**
	 * Each list is prefixed with its size as an int so fromStream knows how many elements follow.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{
		LabnoteUtil.writeString(dos, this.name); 
		dos.writeBoolean(this.implicitForeignKeys);
		dos.writeBoolean(this.outerJoin);
		dos.writeInt(tables.size());
		for (LimsTableReference ref : tables){
			ref.toStream(dos);
		}
		
		dos.writeInt(keys.size());
		for (LimsForeignKeyWithSource ref : keys){
			ref.toStream(dos);
		}
	}
	
	@Override
	public String toString(){
		return LabnoteUtil.commaSeparateOrNone(tables);
	}
}
