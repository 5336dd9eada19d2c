// A plain stand-in for the AMap SDK class TextureMapView, not the real one.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SDK draws this map view on a TextureView; here nothing is drawn, so it is the same as
 * MapView.
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
