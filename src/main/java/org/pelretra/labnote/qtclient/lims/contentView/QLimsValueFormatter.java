/*
 * Turns a single LIMS attribute value into display text; the table and tree models in this package
 * both use it.
 */
package org.pelretra.labnote.qtclient.lims.contentView;

import com.trolltech.qt.core.QCoreApplication;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueDuration;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueMapcoord;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueTime;
import org.pelretra.labnote.qtclient.qtutil.QTutil;

/**
 * Used to get formatted dates and numbers
 */
public class QLimsValueFormatter {

    /**
     * Durations and times go through the project's formatting helpers, map coordinates become
     * decimal latitude and longitude joined by a comma, and any other type uses its toString.
     */
    public static String formatValue(LimsAttributeValue value) {
        if(value!=null){
            if(value instanceof LimsAttributeValueDuration){
                return LabnoteUtil.formatDuration(((LimsAttributeValueDuration)value).getValue());
            }else if(value instanceof LimsAttributeValueMapcoord){
                LimsAttributeValueMapcoord c=(LimsAttributeValueMapcoord)value;
                return c.getLatitudeDecimal()+","+c.getLongitudeDecimal();
            }else if(value instanceof LimsAttributeValueTime){
                return QTutil.formatDateTime(((LimsAttributeValueTime) value).getValue());
            }else{
                return value.toString();
            }
        }else{
            // A null value shows as "N/A", translated in the qtutil context.
            return QCoreApplication.translate("qtutil", "N/A");
        }
    }

}
