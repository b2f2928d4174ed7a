/*
 * Picks a latitude and longitude on a web map in a modal dialog. It loads an HTML page from the
 * class's resources into a QWebView and drives it by evaluating JavaScript strings that call the
 * page's setMarker, map.panTo, map.setCenterTo, map.setZoom, getMarkerLatitude and
 * getMarkerLongitude. Two text fields mirror the coordinate, and Set parses them into coord and
 * moves the map and marker there. OK reads the marker position back from the page, not from the
 * fields. runDialog returns that position, or null if the dialog closed any other way.
 */
package org.pelretra.labnote.qtclient.smallutil;

import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QDoubleValidator;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.webkit.QWebSettings;
import com.trolltech.qt.webkit.QWebView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.qtclient.resource.QtLabstoryResource;

/**
 * Enter a coordinate using a map
 */
public class QMapCoordinateDialog extends QDialog {
	private QPushButton bOK=new QPushButton(tr("OK"));
	private QPushButton bCancel=new QPushButton(tr("Cancel"));
	private QPushButton bSet=new QPushButton(tr("Set"));
	private QWebView view=new QWebView();
	private QLineEdit tfLatitude=new QLineEdit("0");
	private QLineEdit tfLongitude=new QLineEdit("0");
	/**
	 * Holds the result: null until OK is pressed.
	 */
	private LimsAttributeValueMapcoord wasOK=null;
	
	/**
	 * Coordinate last shown; null when opened without one, in which case the fields keep "0" and
	 * the map is not moved.
	 */
	LimsAttributeValueMapcoord coord;

	public QMapCoordinateDialog(LimsAttributeValueMapcoord c){
		coord=c;
		
		tfLatitude.setValidator(new QDoubleValidator());
		tfLongitude.setValidator(new QDoubleValidator());
		
		// Set is the default button, so Enter in a field applies the typed coordinate rather than
		// confirming.
		bSet.setDefault(true);
		
		bOK.clicked.connect(this,"actionOK()");
		bSet.clicked.connect(this,"actionMarkerFromFields()");
		bCancel.clicked.connect(this,"close()");
		
		QHBoxLayout blayout=new QHBoxLayout();
		blayout.addWidget(tfLatitude);
		blayout.addWidget(tfLongitude);
		blayout.addWidget(bSet);
		blayout.addWidget(bCancel);
		blayout.addWidget(bOK);
		
		QVBoxLayout vlayout=new QVBoxLayout();
		vlayout.addWidget(view);
		vlayout.addLayout(blayout);
		
		this.setLayout(vlayout);
		
		this.setModal(true);
		
		QtLabstoryResource.setWindowIcon(this);
		
		try {
			view.settings().setAttribute(QWebSettings.WebAttribute.PluginsEnabled, true);
			// The name is resolved relative to this class's package.
			InputStream is=QMapCoordinateDialog.class.getResourceAsStream("google_maps.html");
			try{
				view.setHtml(LabnoteUtil.readStreamToString(is));
			}finally{
				is.close();
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			// On a read failure, the view shows the error text instead of the map.
			view.setHtml(e.getMessage());
		}

		if(coord!=null){
			// An initial coordinate is shown at zoom 10 and centred without panning.
			setZoom(10);
			actionUpdateMarker(false);
		}
		
		setWindowTitle(tr("Pick location"));
		
		this.show();
	}

	/**
	 * BigDecimal's toString may use exponent form such as 1E-7, which JavaScript also reads as a
	 * number.
	 */
	public void setMarker(BigDecimal latitude, BigDecimal longitude, String caption){
		String s="setMarker(new google.maps.LatLng("+latitude+", "+longitude+"));";
		System.out.println(s);
		view.page().currentFrame().documentElement().evaluateJavaScript(s);
	}

	/**
	 * With pan the map moves there via panTo; without it, the script calls map.setCenterTo
	 * instead.
	 */
	public void showCoordinate(BigDecimal latitude, BigDecimal longitude, boolean pan){
		System.out.println("Show coord: "+latitude+","+longitude);
		if(pan){
			String s="map.panTo(new google.maps.LatLng("+latitude+", "+longitude+"));";
			view.page().currentFrame().documentElement().evaluateJavaScript(s);
		}else{
			String s="map.setCenterTo(new google.maps.LatLng("+latitude+", "+longitude+"));";
			view.page().currentFrame().documentElement().evaluateJavaScript(s);
		}
	}
	
	public void setZoom(double zoom){
		view.page().currentFrame().documentElement().evaluateJavaScript("map.setZoom("+zoom+");");
	}
	
	public void actionOK(){
		wasOK=getCoordinateFromMap();
		this.close();
	}

	public void actionUpdateMarker(){
		actionUpdateMarker(true);
	}
	
	/**
	 * Moves the map, places the marker, then rewrites the fields from coord so they show the value
	 * in BigDecimal's own form.
	 */
	public void actionUpdateMarker(boolean pan){
		showCoordinate(coord.getLatitudeDecimal(), coord.getLongitudeDecimal(), pan);
		setMarker(coord.getLatitudeDecimal(), coord.getLongitudeDecimal(), "");
		tfLatitude.setText(""+coord.getLatitudeDecimal());
		tfLongitude.setText(""+coord.getLongitudeDecimal());
	}
	
	/**
	 * Unparsable text, such as an empty field or a lone "-" the validator allows while typing,
	 * leaves coord, the map and the fields unchanged.
	 */
	public void actionMarkerFromFields(){
		try{
			coord=getCoordinateFromTextfield();
		}catch(NumberFormatException e){
			return;
		}
		actionUpdateMarker();
	}
	
	/**
	 * Open dialog, null if not confirmed with OK
	 */
	public static LimsAttributeValueMapcoord runDialog(LimsAttributeValueMapcoord c){
		QMapCoordinateDialog w=new QMapCoordinateDialog(c);
		w.exec();
		return w.wasOK;
	}

	private LimsAttributeValueMapcoord getCoordinateFromMap() {
		Object latitudeValue=view.page().currentFrame().documentElement().evaluateJavaScript("getMarkerLatitude()");
		Object longitudeValue=view.page().currentFrame().documentElement().evaluateJavaScript("getMarkerLongitude()");
		
		// Going through a double's string form keeps short decimals: 52.5 becomes "52.5" and an
		// exact 52.5, not the double's full binary expansion.
		return new LimsAttributeValueMapcoord(new BigDecimal(""+((Number) latitudeValue).doubleValue()), new BigDecimal(""+((Number) longitudeValue).doubleValue()));
	}
	
	/**
	 * The BigDecimal constructor throws NumberFormatException on text that is not a decimal;
	 * actionMarkerFromFields catches it.
	 */
	private LimsAttributeValueMapcoord getCoordinateFromTextfield() {
		String latitudeText=tfLatitude.text();
		String longitudeText=tfLongitude.text();
		BigDecimal slat=new BigDecimal(latitudeText);
		BigDecimal slong=new BigDecimal(longitudeText);
		return new LimsAttributeValueMapcoord(slat,slong);
	}
}
