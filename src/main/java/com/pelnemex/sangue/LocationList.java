/*
 * Receives location updates and publishes the latest fix through shared static state. Each update
 * replaces Global.Location with a new list, and the listener never changes a list it has already
 * published. The provider-enabled, provider-disabled and status callbacks do nothing.
 */
package com.pelnemex.sangue;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pelnemex.sangue.Global.Global;

import java.util.ArrayList;
import java.util.List;

// Listener da localização GPS: cada nova posição vira Global.Location (latitude primeiro, depois longitude)
public class LocationList implements LocationListener {

    @Override
    public void onLocationChanged(Location loc) {
        List<Double> latlong = new ArrayList<Double>();
        latlong.add(loc.getLatitude());
        latlong.add(loc.getLongitude());
        Global.Location = latlong;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
