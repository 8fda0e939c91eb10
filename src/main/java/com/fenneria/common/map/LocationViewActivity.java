/*
 * Shows one location on a map from a JSON string passed in the launching Intent, with a single
 * marker, an optional description panel and an optional web button. onCreate reads the Intent
 * extras, may record the scan in history, then parses the JSON, reading from a nested "location"
 * object when there is one. It then centers and zooms the map and adds the marker. mapMode and
 * satelliteMode switch the map layer and bold the matching button, and take a View so they can act
 * as click handlers. onBackPressed sets forgetState, which a later onResume checks to return to
 * map mode.
 */
package com.fenneria.common.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.gson.Gson;
import com.fenneria.R;
import com.fenneria.common.QropViewActivity;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.history.ScanHistoryListActivity;
import com.fenneria.wallet.CouponViewActivity;

import common.utils.LoggingUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationViewActivity extends MapActivity {
	private static final String TAG = LocationViewActivity.class.getSimpleName();
	private MapView mapView;
    private MapController mc;
    private List<Overlay> mapOverlays;
    private MyItemizedOverlay markerLayer;
    /**
     * Set only in onBackPressed; onResume checks it to switch back to map mode.
     */
    private boolean forgetState = false;
    private Button mapBtn;
    private Button satelliteBtn;
    
    /**
     * Assigned in onCreate and read by goToWebMenu to build its Intent.
     */
    public Context mContext;
    private String website;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_map_activity);
        
        LoggingUtils.debug(TAG, "CREATING mylocation");
        
        
        mapBtn = (Button)findViewById(R.id.mapBtn);
        satelliteBtn = (Button)findViewById(R.id.satelliteBtn);
        
        // Empty unless the JSON gives a website.
        website ="";
      	String title = "";
    	String description   = "";
    	// Defaults that parseFloat can always read, so when the JSON is missing or fails to parse
    	// the map centers on 0,0 at zoom 0.
    	String latitude     = "0.0";
    	String longitude    = "0.0";
        int    zoomLevel    = 0;
        
        //this is the Json String 
        String qropInfo    = getIntent().getStringExtra("extra.view.json");
        // Class name of the launching screen; it decides below whether this view is saved to
        // history.
        String fromCls     = getIntent().getStringExtra("extra.from.activity");

        
        //save this qrop to history immediately unless it was opened from a qrop or coupon view
        if(!fromCls.contains(QropViewActivity.class.getSimpleName()) && 
        		!fromCls.contains(CouponViewActivity.class.getSimpleName())){
        	// Gson parses the same JSON into a FenneRiaStandard for the history entry, separately
        	// from the JSONObject parsing below.
        	FenneRiaStandard qr = new Gson().fromJson(qropInfo, FenneRiaStandard.class);
    		String orgUrl = getIntent().getStringExtra("extra.qr.url");
    		ScanHistoryListActivity.saveAsHistory(this, qr, orgUrl);
        }
                
        // A null or empty payload leaves every default in place.
        if ( (qropInfo != null) && (qropInfo.length() != 0) ) {
            try {
            	JSONObject qrop =new  JSONObject(qropInfo);
            	// When the payload wraps the place in a "location" field, that nested string is
            	// parsed and every later read comes from it.
            	if(qrop.has("location")){
            		qrop = new JSONObject(qrop.getString("location"));
            	}
            	
            	// title, longitude, latitude and zoom_level are required, and getString or getInt
            	// throws on a missing key. Fields read before the throw keep their values; for
            	// example, without zoom_level the position and description are set but zoom stays
            	// 0 and website stays empty.
            	title = qrop.getString("title");
            	longitude = qrop.getString("longitude");
            	latitude  = qrop.getString("latitude");
            	if(qrop.has("description")){
            		description = qrop.getString("description");
            	}
            	
            	zoomLevel = qrop.getInt("zoom_level");
            	
            	if(qrop.has("website")){
                	website = qrop.getString("website");
            	}
            }
            catch ( JSONException e ) {
            	LoggingUtils.error(TAG, e.getMessage());
            }
        }
        
        // Context that goToWebMenu uses to build its Intent.
        mContext = this;
        
        mapView = (MapView) findViewById(R.id.mapView);
        mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.mapicon);
        markerLayer=new MyItemizedOverlay(drawable, mapView);

        TextView tv = (TextView) findViewById(R.id.mapDesc);
        tv.setText(description);
        // INVISIBLE hides the empty description panel but keeps its space in the layout.
        if(description.length() == 0){
        	findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
        }
        
        // Without a website the web button is hidden.
        if(website.length() == 0){
        	findViewById(R.id.webBtn).setVisibility(View.INVISIBLE);
        }
        
        mapView.setBuiltInZoomControls(true);
        Float fLat = Float.parseFloat(latitude);
        Float fLon = Float.parseFloat(longitude);
        LoggingUtils.debug(TAG, 
        		" the lat ,long and zoom is :" + fLat + " : " + fLon + " : " + zoomLevel);
        // GeoPoint takes microdegrees, so for example latitude 51.5 becomes 51500000; the int cast
        // truncates toward zero.
        GeoPoint point = new GeoPoint((int)(fLat * 1E6),(int)(fLon * 1E6));
        
        mc = mapView.getController();
        // animateTo centers the map on the point, and setZoom then applies the parsed level.
        mc.animateTo(point);
        mc.setZoom(zoomLevel);

        //Add Marker
        OverlayItem overlayItem = new OverlayItem(point,"Fenneria",title);
        markerLayer.addOverlay(overlayItem);
        mapOverlays.add(markerLayer);
        
        // Starts in map mode with the map button bold; null is passed because mapMode ignores its
        // argument.
        mapMode(null);
    }

    @Override
    protected boolean isRouteDisplayed() {
    	return false;
    }
    
    /**
     * Goes through onBackPressed so that forgetState is set as well.
     */
    public void close(View view){
    	onBackPressed();
    }
    
    public void goToWebMenu(View view){
      	// Opens the web view with the parsed website under the "url" extra.
      	Intent myIntent = new Intent(mContext, FenneriaWebViewActivity.class);
		myIntent.putExtra("url", website);
		startActivity(myIntent);
    }
    
    
    public void mapMode (View view) {
       	// The bold button marks the active mode; satelliteMode does the reverse.
       	mapBtn.setTypeface(null, Typeface.BOLD);
    	satelliteBtn.setTypeface(null, Typeface.NORMAL);
       mapView.setSatellite(false);
    }    
    
    public void satelliteMode (View view) {
       	satelliteBtn.setTypeface(null, Typeface.BOLD);
       	mapBtn.setTypeface(null, Typeface.NORMAL);
        mapView.setSatellite(true);
    }
    
    @Override public void onBackPressed()
    {
    	super.onBackPressed();
    	// Set after the superclass handles the back press.
    	forgetState = true;
	}
    
    
	@Override protected void onResume() {
		super.onResume();
		
		// Resets to map mode only once a back press has set forgetState.
		if (forgetState)
		  mapMode(null);
	}
	   
 
}
