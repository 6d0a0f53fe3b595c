/*
 * Answers location and vibration requests coming from the JS side. getLocation stores the request
 * tag and checks location permission, requesting it if missing. With permission it picks the GPS
 * or the network provider and tries three sources in turn: that provider's last known location,
 * the best provider chosen by criteria, then the network provider. The static location field
 * carries whatever was found into callLocationCallBack, which sends a "LocationCallBack" JSON
 * message to JS. vibrate maps an intensity string to a vibration length. The two safedk_ helpers
 * start activities after handing the intent to BrandSafetyUtils.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import events.LocationEvents;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
    private static String TAG = "LocationHelper";
    private static String provider = "";
    private static Location location;
    private static LocationManager locationManager;
    private static String _requestTag = "";

    /**
     * Sends provider, latitude, longitude and the stored request tag when a location exists, or
     * only isTip=true when it does not. LocationEvents also gets the location; any exception there
     * is swallowed so the JS callback is still sent.
     */
    public static void callLocationCallBack(AppActivity activity) throws JSONException {
        JSONObject resp = new JSONObject();
        if(location != null) {
            try {
                resp.put("provider", location.getProvider());
                resp.put("latitude", location.getLatitude());
                resp.put("longitude", location.getLongitude());
                resp.put("requestTag", _requestTag);
            } catch (JSONException e) {
                // If a put fails, the fields already added stay and isTip flags the partial
                // result.
                resp.put("isTip", true);
                e.printStackTrace();
            }
            try {
                LocationEvents.getInstance().onLocationChanged(location);
            }catch (Exception e){

            }


        }else {
            resp.put("isTip", true);
        }
        try {
            activity.bridgeJS.customerCallBack("LocationCallBack", resp);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * The listener does not store the new fix; it only unregisters itself on the first update. It
     * uses the static locationManager, which getLocation has set before any registration happens.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            System.out.println("==onLocationChanged==");
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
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
    };
    /**
     * Asks for fine accuracy at low power with no cost allowed, and requires no speed, bearing or
     * altitude. getBestProvider uses these settings in getLocationByCriteria.
     */
    private static Criteria getCriteria(){
        Log.i(TAG, "getCriteria IN");
        Criteria criteria = new Criteria();
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        //设置是否需要方位信息
        criteria.setBearingRequired(false);
        //设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * The local locationManager shadows the static field. The registration asks for network
     * updates every 5000 ms or 10 m, but this call's result comes only from the synchronous
     * getLastKnownLocation read, which may be null.
     */
    @SuppressLint("MissingPermission")
    private static void getLngAndLatWithNetwork(AppActivity act) {
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager;
            String serviceName = Context.LOCATION_SERVICE;
            // 获取位置管理服务
            locationManager = (LocationManager) act.getSystemService(serviceName);
            // 监听状态
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, locationListener);
            //通过网络获取位置
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

    }
    /**
     * data must contain "requestTag"; otherwise getString throws to the caller before any
     * permission check.
     */
    @SuppressLint("MissingPermission")
    public static void getLocation(AppActivity activity, JSONObject data) throws JSONException {
        String requestTag = data.getString("requestTag");
        String text = " getLocation: 111  " + requestTag;

        _requestTag = requestTag;
        text = " getLocation: 222  " + _requestTag;

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // 获取所有可用的位置提供器
            List<String> providerList = locationManager.getProviders(true);
            // GPS is preferred when enabled; the network provider is used only when GPS is absent
            // from the enabled list.
            if (providerList.contains(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            else{
                // With no enabled provider, the location settings screen opens and the method
                // returns without sending any callback to JS.
                System.out.println("=====NO_PROVIDER=====");
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                safedk_Activity_startActivity(activity, i);
                return;
            }
            location = locationManager.getLastKnownLocation(provider);
            Log.i(TAG, "init, GPS_PROVIDER location = " + location);
            // Fallback order: the chosen provider's last fix, then the criteria-based provider,
            // then the network provider. Each step runs only while location is still null.
            if(location == null) {
                location =  getLocationByCriteria(activity);
            }

            if (null==location) {
                System.out.println("==Google服务被墙的解决办法==");
                getLngAndLatWithNetwork(activity);
            }
            callLocationCallBack(activity);
        }else {
            // Without either permission, both are requested and no callback is sent, so JS has to
            // call getLocation again once they are granted.
            String[] PERMISSIONS = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            PermissionsHelper.requestPermissions(PERMISSIONS,false);
        }

    }
    /**
     * Relies on getLocation having set the static locationManager first. If GPS is off, it shows a
     * toast, opens location settings with request code 0 and returns null, so the caller moves on
     * to the network fallback.
     */
    private static Location getLocationByCriteria(AppActivity activity) {

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Toast.makeText(activity,"请开启GPS导航...",Toast.LENGTH_SHORT).show();
            //返回开启GPS导航设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            safedk_Activity_startActivityForResult(activity, intent, 0);
            return  null;
        }

        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location l=null;
        //Criteria指定清楚的条件 true,如果必须是有效的
        String provider = locationManager.getBestProvider(getCriteria(), true);
        l = locationManager.getLastKnownLocation(provider);

        return l;
    }
    /**
     * Maps "1" to 100 ms, "2" to 150 ms, and "3" or "hall" to 200 ms. Any other value leaves 0 ms.
     * A missing "intensity" key throws JSONException.
     */
    public static void vibrate(AppActivity activity, JSONObject data) throws JSONException {
        int milliseconds = 0;
        if (data.getString("intensity").equals("1")) {
            // 1 轻
            milliseconds = 100;
        } else if (data.getString("intensity").equals("2")) {
            // 2 中
            milliseconds = 150;
        } else if (data.getString("intensity").equals("3") || data.getString("intensity").equals("hall")) {
            // 3 强 / 霍尔
            milliseconds = 200;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Logs the call and returns early for a null intent; otherwise it passes the intent to
     * BrandSafetyUtils.detectAdClick with a fixed tag before starting the activity for a result.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the wrapper above, but starts the activity without a request code.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }

}
