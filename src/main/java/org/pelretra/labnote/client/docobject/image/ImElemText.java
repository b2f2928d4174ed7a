/*
 * Serializes as a "text" tuple holding the position, color, font and a nested tuple, also named
 * "text", that carries the string; fromTuple finds each part by name, so their order does not
 * matter.
 */
package org.pelretra.labnote.client.docobject.image;

import org.pelretra.labnote.client.document.TupleFormat;

/**
 * A text item with position, color and font.
 */
public class ImElemText extends ImElemShape
{
	private static final long serialVersionUID = 1L;
	/**
	 * Text height 10, weight 50 and the normal style.
	 */
	public ImFont font = new ImFont(10 /*text height*/, 50 /*weight*/, ImFont.STYLE_NORMAL);
	public ImCoordinate pos = new ImCoordinate(0, 0);
	public ImColor color = new ImColor();
	public String text;

	public void setPos(float x, float y)
	{
		this.pos = new ImCoordinate(x, y);
	}

	@Override
	public TupleFormat toTuple()
	{
		return new TupleFormat("text", pos.toTuple(), color.toTuple(), font.toTuple(), new TupleFormat("text", text));
	}

	@Override
	public void fromTuple(TupleFormat re)
	{
		this.pos = ImCoordinate.fromTuple(re.findTuple("p"));
		this.color = ImColor.fromTuple(re.findTuple("color"));
		this.font = ImFont.fromTuple(re.findTuple("font"));
		// The string sits at index 1 of the nested "text" tuple, after its name.
		this.text = re.findTuple("text").getString(1);
	}

	@Override
	public int hashCode()
	{
		// Opacity is left out of the hash; equal texts still hash alike because equals only adds
		// conditions.
		return pos.hashCode() + font.hashCode() + text.hashCode() + color.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ImElemText) || !super.equals(obj))
			return false;
		final ImElemText other = (ImElemText) obj;
		if (!(this.pos.equals(other.pos) && this.text.equals(other.text) && this.font.equals(other.font) && this.color.equals(other.color)))
			return false;
		return true;
	}
	
	@Override
	public void randomContent()
	{
		pos = ImCoordinate.randomInstance();
		color = ImColor.randomInstance();
		// Concatenating with "" turns the random double into its decimal string.
		text = "" + Math.random();
		font = ImFont.randomInstance();
	}
}
