/*
 * Holds a map point as two longs scaled to millionths. It is built from raw longs, from BigDecimal
 * values, or from a "mapcoord" tuple, and it returns either the scaled longs or decimals rebuilt
 * by dividing by 1,000,000.
 */
package org.pelretra.labnote.client.docobject.text;

import java.math.BigDecimal;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementMapCoordinate implements TextElement{
	private long latitude, longitude;

	public TextElementMapCoordinate(long latitude, long longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}
	public TextElementMapCoordinate(BigDecimal latitude, BigDecimal longitude){
		// Scaling and then calling longValue drops the fraction toward zero: 12.3456789 becomes
		// 12345678.9 and then 12345678, so digits beyond the sixth decimal place are lost.
		this.latitude=latitude.multiply(new BigDecimal(1000000)).longValue();
		this.longitude=longitude.multiply(new BigDecimal(1000000)).longValue();
	}
	public TextElementMapCoordinate(TupleFormat tf){
		latitude = tf.getLong(1);
		longitude = tf.getLong(2);
	}
	public TupleFormat toTuple(){
		return new TupleFormat("mapcoord",latitude,longitude);
	}
	public String toString(){
		return "(mapcoord "+latitude+","+longitude+")";
	}
	public boolean equals(Object obj){
		if(obj instanceof TextElementMapCoordinate){
			if(latitude == ((TextElementMapCoordinate)obj).latitude && longitude == ((TextElementMapCoordinate)obj).longitude)
				return true;
			else
				return false;
		}else
			return false;
	}
	public int hashCode(){
		// Equal points give equal sums, so this agrees with equals; the cast keeps only the low 32
		// bits of the sum.
		return (int) (latitude+longitude);
	}
	public boolean isContent(){
		return true;
	}
	public BigDecimal getLatitudeDecimal(){
		// Dividing by a power of ten always gives a terminating result, so divide without a
		// rounding mode cannot throw here; for example, 12345678 returns 12.345678.
		return new BigDecimal(latitude).divide(new BigDecimal(1000000));
	}
	public BigDecimal getLongitudeDecimal(){
		return new BigDecimal(longitude).divide(new BigDecimal(1000000));
	}
	public long getLongitudeMicro(){
		return longitude;
	}
	public long getLatitudeMicro(){
		return latitude;
	}
}
