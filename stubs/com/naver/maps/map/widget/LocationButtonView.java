// Stand-in for the Naver Map SDK current-location button: an empty FrameLayout that keeps the map it
// is given.
package com.naver.maps.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.naver.maps.map.NaverMap;

public class LocationButtonView extends FrameLayout {
    private NaverMap map;

    public LocationButtonView(Context context) {
        super(context);
    }

    public LocationButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NaverMap getMap() {
        return map;
    }

    public void setMap(NaverMap map) {
        this.map = map;
    }
}
