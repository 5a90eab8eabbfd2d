// Stand-in for Google Play services maps (not served here): a fragment whose view is a plain grey
// placeholder and whose map keeps what it is given.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(Color.LTGRAY);
		return placeholder;
	}

	public GoogleMap getMap() {
		// Never null here, unlike the real fragment before its view exists.
		return map;
	}
}
