package org.pelretra.labnote.client.docobject.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueBoolean;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDecimal;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueText;

public class TextAttrEncoder {

	public static String formatCoordText(LimsAttributeValueMapcoord c) {
		return "coord:"+c.getLatitudeDecimal()+","+c.getLongitudeDecimal();
	}

	public static String formatURL(TextElementLink c) {
		return c.link;
	}
	
	public static String formatURL(TextElementValue c) {
		// Each byte turns into two letters, so the encoded part is twice the byte count in length.
		byte[] arr=LimsAttributeType.toTuple(c.value).toBytes();
		String s="value://enc/"+encode4(arr);
		return s;
	}

	
	public static TextElement parseURL(String url) {
		if(url.startsWith("value://enc/")) {
			url=url.substring("value://enc/".length());
			String dec=new String(decode4(url), Charset.forName("UTF-8"));
			TupleFormat tf=TupleFormat.parseString(dec);
			return new TextElementValue(LimsAttributeType.fromTuple(tf));
		} else {
			System.out.println("Warning: General link, from url: "+url);
			return new TextElementLink(url);
		}
	}

	/**
	 * Text, integer, decimal and boolean values become plain string elements through their string
	 * forms. Any other value type is kept as a value element.
	 */
	public static TextElement elementFromType(LimsAttributeValue value) {
		if(value instanceof LimsAttributeValueText) {
			return new TextElementString(((LimsAttributeValueText)value).getValue());
		} else if(value instanceof LimsAttributeValueInteger) {
			return new TextElementString(((LimsAttributeValueInteger)value).getValue()+"");
		} else if(value instanceof LimsAttributeValueDecimal) {
			return new TextElementString(((LimsAttributeValueDecimal)value).getValue()+"");
		} else if(value instanceof LimsAttributeValueBoolean) {
			boolean b=((LimsAttributeValueBoolean)value).getValue();
			return new TextElementString(b?"true":"false");
		} else {
			return new TextElementValue(value);
		}
	}
	
	//Encodes each byte as two letters from 'a', lower 4 bits first
	public static String encode4(byte[] arr) {
		StringBuilder sb=new StringBuilder();
		int base=(int)'a';
		for(int bb:arr) {
			int b=bb;
			
			// The masks act on the sign-extended int, so negative bytes work too: 0x4A gives 'k'
			// then 'e', and -1 (0xFF) gives 'p', 'p'. Output letters always fall between 'a' and
			// 'p'.
			int lower=(b&0x0f); //Take on the 4 lower bits
			int upper=((b&0xf0)>>4); //Take on the 4 upper bits
			
			sb.append((char)(base+lower));
			sb.append((char)(base+upper));
		}
		return sb.toString();
	}
	public static byte[] decode4(String s) {
		byte[] arr=new byte[s.length()/2];
		int base=(int)'a';
		for(int cur=0;cur<s.length()/2;cur++) {
			//Unpack current byte
			int a=(int)s.charAt(cur*2);
			int b=(int)s.charAt(cur*2+1);
			
			// Inverts encode4, with the first letter of each pair as the low nibble: 'k', 'e'
			// gives 10 | (4<<4) = 0x4A. The result has s.length()/2 bytes.
			arr[cur]=(byte)((a-base) | ((b-base)<<4));
		}
		return arr;
	}
	
	/**
	 * Round-trips a sample string through encode4 and decode4 and prints both results.
	 */
	public static void main(String[] args) {
		try {
			String test="f20092sdfkjdsf()#¤%%¤¤&/&/(&/(&";
			byte[] arr=test.getBytes("UTF-8");
			System.out.println(encode4(arr));
			
			byte[] narr=decode4(encode4(arr));
			String out=new String(narr, Charset.forName("UTF-8"));
			System.out.println(out);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
