/*
 * Stores a map coordinate as two whole numbers of micro-degrees, converting from and to decimal
 * degrees only at the edges. Equality, hashing and ordering all work on the two stored longs, so
 * decimal inputs that truncate to the same micro-degree give equal values. Display and query
 * constants share the "(lat,lng)" decimal text, while the stream form is the two raw longs.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueMapcoord implements Comparable<LimsAttributeValueMapcoord>,LimsAttributeValue,Serializable {
	private long latitude,longitude;//in micro-degrees
	
	public LimsAttributeValueMapcoord(long lat, long lng)
	{
		latitude = lat;
		longitude = lng;
	}
	public LimsAttributeValueMapcoord(BigDecimal slat,BigDecimal slong)
	{
		// longValue drops the fraction toward zero, e.g. 59.3293235 becomes 59329323.5 and then
		// 59329323, and -0.0000015 becomes -1.
		latitude = slat.multiply(new BigDecimal(1000000)).longValue();
		longitude = slong.multiply(new BigDecimal(1000000)).longValue();
	}
	@Override
	public int hashCode() {
		// Sums the low 32 bits of each coordinate, so equal coordinates always hash alike.
		return (int)latitude+(int)longitude;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof LimsAttributeValueMapcoord)
		{
			LimsAttributeValueMapcoord o=(LimsAttributeValueMapcoord)obj;
			if(latitude==o.latitude && longitude==o.longitude)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public String toString() {
		return "("+getLatitudeDecimal()+","+getLongitudeDecimal()+")";
	}

	public LimsAttributeValue copy() {
		return new LimsAttributeValueMapcoord(latitude,longitude);
	}

	public LimsAttributeType getType() {
		return LimsAttributeTypeMapcoord.getInstance();
	}
	
	public void toStream(DataOutputStream dos) throws IOException {
		// Writes 16 bytes, latitude first; a reader must read the longs in the same order.
		dos.writeLong(latitude);
		dos.writeLong(longitude);
	}

	public LimsQuery toQueryConstant() {
		return new LimsQueryText("("+getLatitudeDecimal()+","+getLongitudeDecimal()+")");
	}
	
	public BigDecimal getLatitudeDecimal()
	{
		// Dividing by a power of ten is always exact, so divide never throws here, e.g. 59329323
		// gives 59.329323.
		return new BigDecimal(latitude).divide(new BigDecimal(1000000));
	}
	public BigDecimal getLongitudeDecimal()
	{
		return new BigDecimal(longitude).divide(new BigDecimal(1000000));
	}
	public long getLongitudeMicro()
	{
		return longitude;
	}
	public long getLatitudeMicro()
	{
		return latitude;
	}
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueMapcoord)b);
	}
	public int compareTo(LimsAttributeValueMapcoord b) {
		// Ordering looks at latitude first, then longitude when latitudes are equal.
		if(this.latitude<b.latitude) return -1;
		if(this.latitude>b.latitude) return 1;
		if(this.longitude<b.longitude) return -1;
		if(this.longitude>b.longitude) return 1;
		return 0;
	}
}
