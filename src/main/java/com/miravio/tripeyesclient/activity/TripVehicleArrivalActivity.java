/*
 * Tracks the vehicle assigned to a booked trip on a map and ends the screen when the trip ends.
 * onCreate registers three broadcast receivers and schedules a repeating alarm broadcast every 15
 * seconds. On each tick, brGetVehLoc builds a request from stored settings and runs GetDrv_VehLoc,
 * whose reply sets the status text, moves the vehicle marker and the camera, and calls finishTrip
 * on the statuses that end a trip. State is shared through the DBUtilities key/value store, mainly
 * "indent", "veh", "devID", "tripindentid" and "tripcost", and through the fields that
 * setDriverVhlDtls fills. When the status turns to STARTED, setTripActivity draws the pickup and
 * drop markers and fetches a route through DownloadRouteTask and then ParserTask.
 */
package com.miravio.tripeyesclient.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miravio.tripeyesclient.model.DirectionsJSONParser;
import com.miravio.tripeyesclient.model.GPSTracker;
import com.miravio.tripeyesclient.rest.RESTGetDrvVehDtls;
import com.miravio.tripeyesclient.util.DBUtilities;
import com.miravio.tripeyesclient.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripVehicleArrivalActivity extends ActionBarActivity{

    /**
     * Set by initilizeMap or showAssignedVehicle from the R.id.maptrip fragment; the marker,
     * camera and route code below read it directly.
     */
    GoogleMap googleMapTA;
    /**
     * Phone position last passed to onLocationChanged; GetDrv_VehLoc uses it as the fallback
     * vehicle position when a reply carries no coordinates.
     */
    LatLng latLng;
    GPSTracker gps;
    Location location;
    Intent intent;
    MainApplication mainApp;

    String distdur="";
    /**
     * Vehicle marker on the map. While it is null, the next poll reply creates a new marker; after
     * that, replies rotate and animate this one. initilizeMap resets it to null.
     */
    Marker driverMrk;

    /**
     * Options last used to create the vehicle marker; being static, the value is shared by every
     * instance of this activity.
     */
    static MarkerOptions driverMarker;
    DBUtilities db;
    Boolean distdurFLAG=false;
    PopupWindow popupWindowTA;
    View popupView;
    /**
     * Number read from the "frndno" setting once in onCreate and dialed from the emergency dialog;
     * a later change to the setting is not seen until the activity is created again.
     */
    String frndno=null;
    TextView tvdn,tvdno,tvvehno,est;
    /**
     * Filled by setDriverVhlDtls from the "veh" setting. They start empty, so the labels and the
     * shared message show blanks rather than failing when no matching entity exists.
     */
    String drive_name = "", drive_no = "", model = "", made = "" , vehicle_no = "";
    /**
     * Pickup point parsed from the stored indent; null until setDriverVhlDtls finds an indent. The
     * ETA request and camera framing are skipped while it is null.
     */
    LatLng fromlatlong;
    /**
     * Drop point from the same indent; setTripActivity and the on-trip camera framing need it set.
     */
    LatLng tolatlong;
    Button btn_cncl,btn_stts,btn_frd;
    ImageView btn_calldrvr,thumbnail;
    LinearLayout lyest;
    /**
     * Emergency-contact dialog built each time btn_frd is tapped; kept in a field so the most
     * recent one stays referenced.
     */
    android.support.v7.app.AlertDialog infalert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tripvhcarvl);
        // The application object owns the settings store; every later read and write in this class
        // goes through db.
        mainApp = ((MainApplication) getApplicationContext());
        db = mainApp.getDB();

        frndno = db.getValue4Key("frndno");
        intent = this.getIntent();

        tvdn=(TextView)findViewById(R.id.tvdn);
        tvdno=(TextView)findViewById(R.id.tvdno);
        tvvehno=(TextView)findViewById(R.id.tvvehno);
        btn_calldrvr=(ImageView) findViewById(R.id.idrvrno);
        est=(TextView)findViewById(R.id.est);
        btn_cncl=(Button)findViewById(R.id.btn_cncl);
        // Hidden from the start; its listener below is still attached in case the button is shown.
        btn_cncl.setVisibility(View.GONE);
        btn_frd=(Button)findViewById(R.id.btn_frd);
        btn_stts=(Button)findViewById(R.id.btn_stts);
        lyest=(LinearLayout)findViewById(R.id.lyest);
        thumbnail=(ImageView)findViewById(R.id.thumbnail);

        // Poll the vehicle location every 15 seconds through brGetVehLoc
        registerReceiver(brGetVehLoc, new IntentFilter("com.miravio.tripeyesclient"));
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.miravio.tripeyesclient");

        // Request code 0, no flags and the same action string, so onDestroy can rebuild a matching
        // PendingIntent and cancel this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        // The first broadcast is due at once (the current elapsed time), then every 15000 ms; the
        // WAKEUP type lets it fire while the device sleeps.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), 15000, pi);
        try{
            // Map setup failures are only logged, so the screen still opens with the status and
            // driver views when the map cannot be built.
            initilizeMap();
        }catch(Exception e){
            e.printStackTrace();
        }

        btn_cncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // finishTrip itself clears the trip settings, starts BookingActivity and
                    // finishes; any exception it throws is dropped. Result code 4 and the "res"
                    // extra are then set on the launching intent, and finish is called again.
                    finishTrip();
                }catch(Exception e){}
                intent.putExtra("res","TripVhcl arrival Activity cancelled");
                setResult(4, intent);
                finish();
            }
        });
        // These two receivers are registered after initilizeMap, so details loaded and trip-end
        // broadcasts sent afterward reach setDriverVhlDtls and showTripCostDtls.
        registerReceiver(brSetDrvNVehDtls, new IntentFilter("com.tripeyesclient.DEVDTLS"));
        registerReceiver(brTripEndDtls, new IntentFilter("com.tripeyesclient.FINISH"));

    }

    /**
     * Runs on each alarm tick. A request is sent only when an indent is stored and it has an
     * "assn2" entry. The payload is {"url": stored url, "jArr": [{"tenant", "devID" = assn2,
     * "indentid"}]}.
     */
    BroadcastReceiver brGetVehLoc = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            Log.e("brGetVehLoc", "" + new Date().getMinutes());
            JSONObject jObj = new JSONObject();
            JSONObject jObjInd = null;
            try {
                jObj.put("tenant", db.getValue4Key("tenant"));
                String val = db.getValue4Key("indent");
                // With no stored indent this tick sends no request; the check in the second try
                // block below then asks for the missing details.
                if (val != null) {
                    jObjInd = new JSONObject(val);
                    if (jObjInd.has("assn2")) {
                        jObj.put("devID", jObjInd.get("assn2"));
                        jObj.put("indentid", jObjInd.get("indentid"));
                        JSONArray jArry = new JSONArray();
                        jArry.put(jObj);
                        String strWEBURL = db.getValue4Key("url");
                        JSONObject jObjFinal = new JSONObject();
                        jObjFinal.put("url", strWEBURL);
                        jObjFinal.put("jArr", jArry);
                        // A new task is created per tick, since an AsyncTask instance can be
                        // executed only once.
                        GetDrv_VehLoc tsk = new GetDrv_VehLoc(getBaseContext());
                        tsk.execute(jObjFinal);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Runs on every tick whether or not a request was sent, so details removed after a
                // device change or never loaded are fetched again.
                if (db.getValue4Key("indent") == null || db.getValue4Key("veh") == null)
                    Util.getIndentandVhclDtls(TripVehicleArrivalActivity.this);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    String fromAddr = null, toAddr = null;

    /**
     * Refreshes the driver and vehicle views when the DEVDTLS broadcast arrives; any exception is
     * dropped.
     */
    private BroadcastReceiver brSetDrvNVehDtls=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
              setDriverVhlDtls();
            }catch(Exception e){}
        }
    };


    /**
     * Shows the trip summary, or returns to booking, when the FINISH broadcast arrives.
     */
    private BroadcastReceiver brTripEndDtls = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            showTripCostDtls();
        }
    };

    /**
     * Sends the vehicle-location request off the UI thread and applies the reply to the map and
     * the status button on the UI thread.
     */
    private class GetDrv_VehLoc extends AsyncTask<JSONObject, Void, String> {
        Context ctx;
        public GetDrv_VehLoc(Context context) {
            ctx=context;
        }
        JSONArray jArr;

        /**
         * Each parameter overwrites retStr, so only the last reply is returned; brGetVehLoc passes
         * exactly one. A parameter missing "url" or "jArr" leaves retStr as "".
         */
        protected String doInBackground(JSONObject... params) {
            String retStr = "";
            for(JSONObject jObj:params)
            {
                try {
                    String strUrl = jObj.getString("url");
                    jArr = jObj.getJSONArray("jArr");
                    retStr = RESTGetDrvVehDtls.execute(strUrl,jArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return retStr;

        }

        protected void onPreExecute() {

        }

        protected void onPostExecute(String result) {
            // The literal "Error" shows a toast and nothing else changes. Any other text must
            // parse as JSON; otherwise the exception is logged and the screen stays as it is.
            if(result.equalsIgnoreCase("Error"))
            {
                Toast.makeText(ctx.getApplicationContext(),"Please try after sometime.",Toast.LENGTH_LONG).show();
            }
            else {
                try {
                    JSONObject jObjRes = new JSONObject(result);
                    // Only the "alldevgeopathrep" object of the reply is read; a reply without it
                    // changes nothing.
                    if(jObjRes.has("alldevgeopathrep"))
                    {
                        JSONObject jObj=jObjRes.getJSONObject("alldevgeopathrep");
                        try {
                            // Known status codes set the button text. DONE, CAN and WFIN end the
                            // trip and return before the marker code; CAN and WFIN also store a
                            // "cancelled" or "finished" flag of "yes". An unknown code leaves the
                            // text unchanged.
                            if(jObj.has("sta")) {
                                String sta=jObj.getString("sta");
                                if(sta.equalsIgnoreCase("NEW")){
                                    btn_stts.setText("Vehicle Allocated");
                                }else if(sta.equalsIgnoreCase("ACPT")){
                                    btn_stts.setText("Vehicle On The Way");
                                }else if(sta.equalsIgnoreCase("ARV")){
                                    btn_stts.setText("Vehicle Arrived");
                                }else if(sta.equalsIgnoreCase("STARTED")){
                                    btn_stts.setText("On Trip");
                                    // setTripActivity hides lyest, so the trip markers and the
                                    // route are drawn on the first STARTED reply only, until
                                    // finishTrip shows lyest again.
                                    if (lyest.getVisibility()==View.VISIBLE)
                                        setTripActivity();
                                }else if(sta.equalsIgnoreCase("DONE")){
                                    finishTrip();
                                    return;
                                }else if(sta.equalsIgnoreCase("CAN")){
                                    db.insertSettingNameValue("cancelled", "yes");
                                    finishTrip();
                                    return;
                                }else if(sta.equalsIgnoreCase("WFIN")){
                                    db.insertSettingNameValue("finished", "yes");
                                    finishTrip();
                                    return;
                                }

                            }

                            // A different device was assigned: drop the cached trip details
                            if(jObj.has("assn2")){
                                // The match ignores case. When the device differs, removing "veh"
                                // and "indent" makes brGetVehLoc fetch both again on its next
                                // tick, and the new device ID is stored at once.
                                if(!db.getValue4Key("devID").equalsIgnoreCase(jObj.getString("assn2")))
                                {
                                    db.deleteSettingsKey("devID");
                                    db.deleteSettingsKey("veh");
                                    db.deleteSettingsKey("indent");
                                    db.insertSettingNameValue("devID",jObj.getString("assn2"));
                                }
                            }
                            if(jObj.has("locDtls") || jObj.has("nlocDtls"))
                            {
                                // If the reply has neither a lat/lon pair nor an nlat/nlon pair,
                                // the marker falls back to the phone's own position, set by
                                // onLocationChanged, or to 0,0 before the phone has a fix.
                                double latestLat=latLng==null ? 0 : latLng.latitude;
                                double latestLon=latLng==null ? 0 : latLng.longitude;
                                // Heading for the GPS fix; it is replaced below when the non-GPS
                                // fix is chosen.
                                float deg=Util.getDgree4Vch(jObj);
                                if(jObj.has("lat") && jObj.has("lon"))
                                {
                                    latestLat=jObj.getDouble("lat");
                                    latestLon=jObj.getDouble("lon");
                                }
                                else if(jObj.has("nlat") && jObj.has("nlon"))
                                {
                                    latestLat=jObj.getDouble("nlat");
                                    latestLon=jObj.getDouble("nlon");
                                }
                                // Prefer the non-GPS position when it is newer than the GPS one
                                if(jObj.has("nlocDtls") && jObj.has("ntsSys") && jObj.has("tsSys")){
                                    // Example: ntsSys 2000 and tsSys 1000 pick nlat/nlon and the
                                    // non-GPS heading; equal stamps keep the values chosen above.
                                    if(jObj.getLong("ntsSys")>jObj.getLong("tsSys"))
                                    {
                                        latestLat=jObj.getDouble("nlat");
                                        latestLon=jObj.getDouble("nlon");
                                        deg=Util.getDgree4VchNonGPS(jObj);
                                    }
                                }
                                // The first usable reply places the marker at the reported point
                                // without animation; later replies turn and slide the existing
                                // marker.
                                if(driverMrk==null){
                                    driverMarker = new MarkerOptions().rotation(deg).position(new LatLng(latestLat, latestLon))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dvc_carb));
                                    driverMrk = googleMapTA.addMarker(driverMarker);
                                }else{
                                    driverMrk.setRotation(deg);
                                    Util.animateMarker(driverMrk, new LatLng(latestLat, latestLon), googleMapTA);
                                    try{
                                        // While the estimate text is shown, the ETA runs from the
                                        // vehicle to the pickup and the camera frames both. Once
                                        // it is hidden, the camera frames the vehicle and the drop
                                        // point instead.
                                        if(est.getVisibility() == View.VISIBLE){
                                            if(fromlatlong!=null){
                                                String url = Util.getDistanceUrl(fromlatlong, new LatLng(latestLat, latestLon));
                                                // The task writes its result into est when the
                                                // distance request completes.
                                                Util.EstimateTimeTask estTsk = new Util.EstimateTimeTask(TripVehicleArrivalActivity.this, est);
                                                estTsk.execute(url);
                                                // newLatLngBounds with padding fails before the map
                                                // has been laid out; the surrounding catch logs that
                                                // and the next poll tries again.
                                                setMapCamera(fromlatlong, new LatLng(latestLat, latestLon));
                                            }
                                        }else{
                                            if(tolatlong!=null){
                                                setMapCamera(new LatLng(latestLat, latestLon),tolatlong);
                                            }
                                        }
                                    }catch(Exception e){e.printStackTrace();}
                                }
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Builds the map only when googleMapTA is still null, so a second call does nothing. On
     * success it centres on the phone's position, resets the vehicle marker and requests the
     * driver and vehicle details for this activity.
     */
    private void initilizeMap() {
        if (googleMapTA == null) {
            googleMapTA = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.maptrip)).getMap();

            if (googleMapTA == null) {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            } else {
                googleMapTA.setMyLocationEnabled(true);
                googleMapTA.getUiSettings().setMyLocationButtonEnabled(true);
                gps = new GPSTracker(this);
                // When location is unavailable, the camera is not moved and no toast is shown; the
                // map keeps its default view.
                if (gps.canGetLocation()) {
                    location = gps.getLocation();
                    if (location != null) {
                        onLocationChanged(location);
                    } else {
                        Toast.makeText(getApplicationContext(),"Location error",Toast.LENGTH_SHORT).show();
                    }
                }
                googleMapTA.setMyLocationEnabled(true);
                googleMapTA.getUiSettings().setMyLocationButtonEnabled(true);
                googleMapTA.getUiSettings().setZoomGesturesEnabled(true);
                googleMapTA.getUiSettings().setZoomControlsEnabled(true);
                // Forces the first poll reply to create a fresh marker rather than move a marker
                // from an earlier map.
                driverMrk = null;
                try {
                    Util.getDrvVehDtls(getBaseContext(), this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the map if needed, then clears every marker and polyline on it, including trip
     * endpoints and the route, before placing a new vehicle marker. driverMrk is kept so that
     * later poll replies animate this marker.
     */
    public void showAssignedVehicle(double lat, double lon,float deg)
    {
        if(googleMapTA==null) {
            googleMapTA = ((MapFragment) getFragmentManager().findFragmentById(R.id.maptrip)).getMap();
        }
        driverMarker = new MarkerOptions().rotation(deg).position(new LatLng(lat,lon))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dvc_carb));
        googleMapTA.clear();
        this.driverMrk=googleMapTA.addMarker(driverMarker);
    }

    /**
     * Stores the phone position for the poll fallback, centres on it, then animates the zoom to
     * level 17. Called from initilizeMap with the fix from GPSTracker.
     */
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        latLng = new LatLng(latitude, longitude);
        googleMapTA.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMapTA.animateCamera(CameraUpdateFactory.zoomTo(17));
    }


    /**
     * Fits both points on screen with 75 px of padding on each side; from and to must be non-null,
     * because the bounds builder needs at least one included point.
     */
    public void setMapCamera(LatLng from, LatLng to){

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(from);
        builder.include(to);

        LatLngBounds bounds = builder.build();

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 75);
        googleMapTA.animateCamera(cu);
    }

    /**
     * Adds one menu item, id 0, titled "Picture", with the 'p' shortcut and the SOS icon.
     */
    private void CreateMenu(Menu menu)
    {
        menu.setQwertyMode(true);
        MenuItem mnu1 = menu.add(0, 0, 0, "Picture");
        {
            mnu1.setAlphabeticShortcut('p');
            mnu1.setIcon(R.drawable.ic_sos);
            // setShowAsActionFlags exists only from API 11, so older devices keep the item in the
            // overflow.
            if (Build.VERSION.SDK_INT >= 11) {
                mnu1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Re-reads the store and refreshes the driver views each time the screen returns to the front,
     * so details saved while it was hidden appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainApp=(MainApplication)getApplicationContext();
        db=mainApp.getDB();
        setDriverVhlDtls();
    }

    /**
     * Reads the stored "veh" array. A "chauffeur" entity sets the driver name and mobile; a "car"
     * entity sets catTyp, typ and car_no; a later entity of the same kind overwrites an earlier
     * one. Parse errors are logged and leave the fields as they were.
     */
    public void setDriverVhlDtls() {
        if(db.getValue4Key("veh")!=null) {
            String val=db.getValue4Key("veh");
            try {
                JSONArray jArrayVeh=new JSONArray(val);
                for (int k = 0; k < jArrayVeh.length(); k++) {
                    JSONObject jsonObj = jArrayVeh.getJSONObject(k);
                    if (jsonObj.get("ent_name").toString().equalsIgnoreCase("chauffeur")) {
                        JSONObject entitydtls = jsonObj.getJSONObject("entity_dtls");
                        drive_name = entitydtls.getString("chuffername");
                        drive_no = entitydtls.getString("mobile");
                    }
                    if (jsonObj.get("ent_name").toString().equalsIgnoreCase("car")) {
                        JSONObject entitydtls = jsonObj.getJSONObject("entity_dtls");
                        model = entitydtls.getString("catTyp");
                        made = entitydtls.getString("typ");
                        vehicle_no = entitydtls.getString("car_no");
                    }
                }
                // The dial action is attached only after a car number has been found. It reads
                // drive_no when tapped, so it always dials the latest value.
                if(vehicle_no.length()>0){
                    btn_calldrvr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + drive_no));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                tvdn.setText(drive_name.toUpperCase());
                tvdno.setText(drive_no);
                // Example: typ "sedan", catTyp "mini" and car_no "ab12" show as "SEDAN MINI AB12".
                tvvehno.setText(made.toUpperCase() + " " + model.toUpperCase() + " " + vehicle_no.toUpperCase());
                Util.DownloadImageTask info = new Util.DownloadImageTask(thumbnail,"https://photos.example/driver/thumbnail.jpg");
                // The indent stores coordinates as strings, which are parsed here. The addresses
                // become the marker titles and the text of the shared message.
                if(db.getValue4Key("indent") != null){
                    String val2 = db.getValue4Key("indent");
                        JSONObject jObjIndent = new JSONObject(val2);
                        fromlatlong = new LatLng(Double.parseDouble(jObjIndent.getString("frmlat")),Double.parseDouble(jObjIndent.getString("frmlon")));
                        tolatlong = new LatLng(Double.parseDouble(jObjIndent.getString("tolat")),Double.parseDouble(jObjIndent.getString("tolon")));
                    fromAddr = jObjIndent.getString("adrs_from");
                    toAddr = jObjIndent.getString("adrs_to");
                }
            }catch (JSONException je){
                je.printStackTrace();
            }
        }
    }

    /**
     * Parses a directions reply with DirectionsJSONParser into routes, each a list of points given
     * as "lat"/"lng" strings. Any failure returns null, and then nothing is drawn.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> >{
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try{
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);

            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result)
        {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            if(result!=null){
                try{

                    // Only the polyline built for the last route is drawn
                    for(int i=0;i<result.size();i++){
                        points = new ArrayList<LatLng>();
                        lineOptions = new PolylineOptions();
                        List<HashMap<String, String>> path = result.get(i);
                        for(int j=0;j<path.size();j++){
                            HashMap<String,String> point = path.get(j);

                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                        }
                        lineOptions.addAll(points);
                        // The route line is 6 px wide and drawn in a fixed blue.
                        lineOptions.width(6);
                        lineOptions.color(Color.rgb(0, 179, 253));
                    }
                        // An empty route list leaves lineOptions null; the exception that follows
                        // is caught and logged, and no line appears.
                        googleMapTA.addPolyline(lineOptions);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the directions text off the UI thread, then hands it to a second task for parsing.
     * A failed download passes "", which fails to parse, so no line is drawn.
     */
    private class DownloadRouteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = Util.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);

        }
    }

    /**
     * Switches the screen to the on-trip layout. It hides the estimate and driver call views,
     * shows the emergency button, wires its dialog, adds the pickup and drop markers and starts
     * the route download. fromlatlong and tolatlong must be set first; otherwise the exception
     * reaches the caller's catch after the layout has changed.
     */
    private void setTripActivity() throws Exception {
        lyest.setVisibility(View.GONE);
        btn_calldrvr.setVisibility(View.GONE);
        btn_frd.setVisibility(View.VISIBLE);

        btn_frd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(TripVehicleArrivalActivity.this,R.style.AppCompatAlertDialogStyle);
                    builder1.setMessage("Inform To Emergency Number");
                    builder1.setCancelable(true);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dailog_inform, null);
                    builder1.setView(dialogView);

                    ImageView infcall = (ImageView) dialogView.findViewById(R.id.infcall);
                    infcall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // Without a stored friend number, a toast asks for one and the
                                // dialer opens with no number filled in.
                                if (frndno != null) {
                                    intent.setData(Uri.parse("tel:" + frndno));
                                }else{
                                    Toast.makeText(getApplicationContext(),"Please Update Friend Number In Profile.", Toast.LENGTH_LONG).show();
                                    intent.setData(Uri.parse("tel:"));
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ImageView infmsg = (ImageView) dialogView.findViewById(R.id.infmsg);
                    infmsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // String concatenation turns any missing setting or address into
                                // the text "null" in the message.
                                String sms = db.getValue4Key("cust_name") + " ( " + db.getValue4Key("mob_no") + " ) "+"is travelling from " + fromAddr + " to "
                                        + toAddr + " with "
                                        + drive_name + " in " + vehicle_no + ".";
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_SUBJECT, "From " + db.getValue4Key("mob_no"));
                                i.putExtra(Intent.EXTRA_TEXT, sms);
                                // The chooser lets the user pick the sending app each time instead
                                // of using a default.
                                startActivity(Intent.createChooser(i, "Share via"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    builder1.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    infalert = builder1.create();
                    infalert.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        googleMapTA.addMarker(new MarkerOptions()
                .position(new LatLng(fromlatlong.latitude,fromlatlong.longitude))
                .title(fromAddr)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stp)));

        googleMapTA.addMarker(new MarkerOptions()
                .position(new LatLng(tolatlong.latitude,tolatlong.longitude))
                .title(toAddr)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_edp)));

        // The route runs from pickup to drop, not from the vehicle's current position.
        String url = Util.getDirectionsUrl(fromlatlong, tolatlong);

        DownloadRouteTask downloadTask = new DownloadRouteTask();
        downloadTask.execute(url);
    }

    /**
     * Shows the stored trip cost only when it belongs to the current trip. A missing cost, a cost
     * without "ind", or one whose "ind" differs from "tripindentid" sends the user to booking; the
     * last two also delete the cost. A cost whose "ind" differs from the stored indent's ID sends
     * the user to booking without deleting it.
     */
    private void showTripCostDtls() {
        String tripCost = db.getValue4Key("tripcost");
        if (tripCost == null) {
            startActivity(new Intent(getApplicationContext(),
                    BookingActivity.class));
            finish();
        } else {
            try {
                JSONObject jObj = new JSONObject(tripCost);
                if(!jObj.has("ind")){
                    db.deleteSettingsKey("tripcost");
                    startActivity(new Intent(getApplicationContext(),
                            BookingActivity.class));
                    finish();
                } else if(db.getValue4Key("tripindentid")!=null && !db.getValue4Key("tripindentid").equalsIgnoreCase(""+jObj.get("ind"))){
                    db.deleteSettingsKey("tripcost");
                    startActivity(new Intent(getApplicationContext(),
                            BookingActivity.class));
                    finish();

                }else{

                    if(db.getValue4Key("indent") != null) {
                        String val = db.getValue4Key("indent");
                        try {
                            JSONObject jObjInd = new JSONObject(val);
                            // Here the stored cost is kept; only the screen changes.
                            if(!(""+jObjInd.get("indentid")).equalsIgnoreCase(""+jObj.get("ind"))){
                                startActivity(new Intent(getApplicationContext(),BookingActivity.class));
                                finish();
                                return;
                            }

                        }catch(Exception e){e.printStackTrace();}
                    }

                    // Times are in milliseconds. Example: et - st = 5,400,000 gives 1 hour and 30
                    // minutes, shown as "1 : 30". Minutes are not zero-padded, so 3,900,000 shows
                    // "1 : 5".
                    long diff = jObj.getLong("et") - jObj.getLong("st");
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000);

                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
                    builder1.setMessage("Trip Summary");
                    builder1.setCancelable(true);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dailog_summary, null);
                    builder1.setView(dialogView);
                    TextView tm = (TextView) dialogView.findViewById(R.id.tm);
                    tm.setText(diffHours + " : " + diffMinutes);

                    // Distance truncated to two decimals
                    long distL=(long)(jObj.getDouble("tds")*100);
                    // Example: tds 12.349 becomes 1234 after scaling and the cast, then 12.34.
                    double dist=distL/100.0;
                    TextView km = (TextView) dialogView.findViewById(R.id.km);
                    km.setText("" + dist);
                    TextView tc = (TextView) dialogView.findViewById(R.id.tc);
                    // The tc, td and tt values are shown exactly as the server sent them.
                    tc.setText("" + jObj.get("tc"));
                    TextView td = (TextView) dialogView.findViewById(R.id.td);
                    td.setText("" + jObj.get("td"));
                    TextView tt = (TextView) dialogView.findViewById(R.id.tt);
                    tt.setText("" + jObj.get("tt"));
                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // OK ends the trip, clearing its settings and returning to booking;
                            // the dialog is dismissed after that.
                            finishTrip();
                            dialog.cancel();
                        }
                    });
                    android.support.v7.app.AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any malformed cost entry, for example a missing "et" or "tds", also ends the
                // trip rather than leaving the screen open.
                finishTrip();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true without adding items, so any menu that shows has no entries from this class.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Only the Up button is handled here; every other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location poll ends with the screen; the next arrival screen sets it again.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getBroadcast(this, 0, new Intent("com.miravio.tripeyesclient"), 0));
        // finishTrip may already have unregistered two of these receivers; unregistering a second
        // time throws IllegalArgumentException, which is ignored here.
        try {
            unregisterReceiver(brGetVehLoc);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(brSetDrvNVehDtls);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(brTripEndDtls);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the pre-trip layout, stores a rating stub and clears the trip keys before returning
     * to booking. org.json drops a key put with a null value, so with no "tripindentid" the stored
     * stub is "{}".
     */
    public void finishTrip(){
        lyest.setVisibility(View.VISIBLE);
        btn_calldrvr.setVisibility(View.VISIBLE);
        btn_frd.setVisibility(View.GONE);
        JSONObject jObjRating=new JSONObject();
        try {
            jObjRating.put("indentid",db.getValue4Key("tripindentid"));
            db.insertSettingNameValue("jObjRating", jObjRating.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Removing these keys makes the next booked trip load its device, vehicle and indent again
        // instead of reusing this trip's data.
        db.deleteSettingsKey("devID");
        db.deleteSettingsKey("veh");
        db.deleteSettingsKey("indent");
        db.deleteSettingsKey("tripindentid");
        // Stops handling alarm ticks at once; the alarm itself is cancelled in onDestroy when this
        // activity is destroyed after finish.
        try {
            unregisterReceiver(brGetVehLoc);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(brSetDrvNVehDtls);
        } catch (Exception e) {
        }
        // Booking is started before finish, so the user lands there rather than on whatever screen
        // lies beneath.
        startActivity(new Intent(getApplicationContext(), BookingActivity.class));
        finish();
    }
}
