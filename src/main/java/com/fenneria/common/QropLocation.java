package com.fenneria.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import common.utils.LoggingUtils;

/**
 * Keeps the most recent location from the best enabled provider, starting from the last known fix.
 */
public class QropLocation implements LocationListener {

    private static final String TAG = QropLocation.class.getSimpleName();
    
    Context mContext;
    LocationManager mLocationManager;
    private Location mLocation;

    public QropLocation(Context mContext) {
        this.mContext = mContext;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to true, a null result means no provider is currently enabled, and
        // no location is known.
        String bestLocatonProvider = mLocationManager.getBestProvider(criteria, true);
        if (bestLocatonProvider != null) {
            mLocation = mLocationManager.getLastKnownLocation(bestLocatonProvider);
            // Updates arrive at most every 5000 ms and only after moving at least 2 m, until
            // stopUpdates is called.
            mLocationManager.requestLocationUpdates(bestLocatonProvider, 5000, 2, this);      
        }
    }
    
    /**
     * Unregisters this listener; the owner calls it once it has read the location.
     */
    public void stopUpdates() {
        mLocationManager.removeUpdates(this);
    }
    
    /**
     * @return the location
     */
    public Location getLocation(){
        return mLocation;
    }
    
    
    @Override
    public String toString() {
        return "QropLocation [mLocation=" + mLocation + "]";
    }

    /**
     * 1.0 is returned for both coordinates when no fix is known.
     */
    public double getLatitude() {
        return mLocation == null ? 1.0 : mLocation.getLatitude();
    }
    
    public double getLongitude() {
        return mLocation == null ? 1.0 : mLocation.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.mLocation = location;
        updateLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        
    }

    @Override
    public void onProviderEnabled(String provider) {
        
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }   

    private void updateLocation(){
        if (mLocation == null) {
            LoggingUtils.debug(TAG, "mLocation is null");
        } else {
            LoggingUtils.debug(TAG, "mlocation is not null");
        }       
    }
}
