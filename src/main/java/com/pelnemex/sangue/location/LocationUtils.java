/*
 * Packs a latitude and a longitude into a new two-element list.
 */
package com.pelnemex.sangue.location;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils extends AppCompatActivity {

    Activity mContext;
    public LocationUtils(Activity context) {
        mContext = context;
    }


    /**
     * Latitude goes at index 0 and longitude at index 1, exactly as passed, with no range check.
     */
    public List<Double> AtualizaLocalizacao(double latitude,double longitude) {
        List<Double> latlong = new ArrayList<Double>();
        latlong.add(latitude);
        latlong.add(longitude);
        return latlong;
    }
}
