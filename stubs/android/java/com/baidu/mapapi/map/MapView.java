/* Stand-in for the Baidu map SDK's MapView (not served by any registry): the map renderer, here a plain View. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
