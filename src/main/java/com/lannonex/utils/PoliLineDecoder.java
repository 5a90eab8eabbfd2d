/*
 * Decodes an encoded polyline string into a list of LatLng points. Each coordinate is stored as a
 * variable-length delta from the previous point, and the running sums, divided by 100000, give
 * degrees.
 */
package com.lannonex.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to decode the polyline string received to build the route to one place
 * 
 */
public class PoliLineDecoder {

	/**
	 * Decode the polyline string encoded according to: https://developers.google.com/maps/documentation/utilities/polylinealgorithm
	 */
	public static List<LatLng> decodePoints(String encodedPoints) { 
	    
		int index = 0, lat = 0, lng = 0;
	    List<LatLng> poly = new ArrayList<LatLng>();
	    
	    try {
			
		    while (index < encodedPoints.length()) {
		       int b, shift = 0, result = 0;
		       do {
		          // Each char minus 63 is a 6-bit chunk: the low 5 bits are data, least
		          // significant chunk first, and 0x20 means more chunks follow. For example, 'A'
		          // gives 2 and ends the value.
		          b = encodedPoints.charAt(index++) - 63;
		          result |= (b & 0x1f) << shift;
		          shift += 5;
		       } while (b >= 0x20);
		       
		       // The low bit marks a negative value, so result 2 gives +1 and result 3 gives ~1 =
		       // -2.
		       int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
		       lat += dlat;
		
		       shift = 0;
		       result = 0;
		       do {
		          b = encodedPoints.charAt(index++) - 63;
		          result |= (b & 0x1f) << shift;
		          shift += 5;
		       } while (b >= 0x20);
		       int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
		       lng += dlng;
		
		       LatLng p = new LatLng((((double) lat / 1E5)),
		         (((double) lng / 1E5)));
		       poly.add(p);
		    }
	    }
	    catch(Exception ex) {
	    	// A null or truncated string throws inside the loop, and the points decoded up to that
	    	// point are still returned.
	    	ex.printStackTrace();
	    }
	    
	    return poly;
	}
	
}
