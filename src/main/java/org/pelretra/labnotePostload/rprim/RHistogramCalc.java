/*
 * Collects values, splits their range into equal-width bins, counts the values in each bin, and
 * draws each bin as a bar; computeBreaks must run before render.
 */
package org.pelretra.labnotePostload.rprim;

import java.util.ArrayList;

import org.pelretra.labnote.client.docobject.image.DocumentObjectImage;
import org.pelretra.labnote.client.docobject.image.ImElemPolygon;

/**
 * Compute a histogram
 */
public class RHistogramCalc {

	private ArrayList<Double> values=new ArrayList<Double>();
	private ArrayList<Double> breaks=null;
	private int count[];
	private int totnum=0;
	
	public void addPoint(double x){
		values.add(x);
	}

	/**
	 * With 3 breaks and values 0, 3, 7 and 10, breaks are [0,5,10] and there are 2 bins: 0 and 3
	 * fall in bin 0, and 7 and 10 in bin 1. Each bin includes its left edge, and only the last
	 * includes its right edge. With no data the breaks are [0,1].
	 */
	public void computeBreaks(int numBreaks) {
		breaks=new ArrayList<Double>();
		if(!values.isEmpty()){
			if(numBreaks<2)
				throw new IllegalArgumentException("Histogram needs at least 2 breaks, got "+numBreaks);
			double xmin=values.iterator().next();
			double xmax=values.iterator().next();
			for(double x:values){
				if(x<xmin)
					xmin=x;
				if(x>xmax)
					xmax=x;
			}
			breaks.add(xmin);
			double dx=(xmax-xmin)/(numBreaks-1);
			for(int i=1;i<numBreaks-1;i++){
				double x=xmin+dx*i;
				breaks.add(x);
			}
			breaks.add(xmax);
		} else {
			breaks.add(0.0);
			breaks.add(1.0);
		}
		
		count=new int[numBreaks-1];
		totnum=0;
		for(double d:values){
			if(d>=breaks.get(0) && d<=breaks.get(breaks.size()-1)){
				int i=0;
				while(i<breaks.size() && d>=breaks.get(i))
					i++;
				if(i>=count.length)
					count[count.length-1]++;
				else
					count[i-1]++;
				totnum++;
			}
		}
	}

	public void render(DocumentObjectImage ob) {
		if(totnum==0){
			System.err.println("Warning: no points");
			return;
		}
		for(int i=0;i<count.length;i++){
			ImElemPolygon poly=new ImElemPolygon();
			float frac=(float) count[i]/totnum;
			float dx=1.0f/count.length;
			// Each bar takes an equal slice of [0,1] in x and rises to its share of the counted
			// points in negative y, so 3 of 10 points gives a height of -0.3.
			poly.setRect(i*dx,0,(i+1)*dx,-frac);
			ob.objects.add(poly);
		}
	}
	
}
