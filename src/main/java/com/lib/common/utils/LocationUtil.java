/*
 * Singleton that registers itself with LocationUtils and caches the latest accepted fix in public
 * fields, which stay 0 until the first fix arrives. Call getLocationSystem to start updates and
 * destroy to stop them and discard the instance.
 */
package com.lib.common.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.lib.common.util.log.KLog;

public class LocationUtil implements LocationUtils.OnLocationChangeListener {
    private final static String TAG = "LocationUtil";
    private static LocationUtil mInstance = null;
    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LocationUtil();
        }
        return mInstance;
    }

    public void destroy(){
        LocationUtils.unregister();
        // Clearing the singleton makes the next getInstance build a fresh object with zeroed
        // fields.
        mInstance = null;
    }

    public float mAccuracy = 0;//精确度
    public double mAltitude = 0;//海拔
    public double mLatitude = 0;//纬度
    public double mLongitude = 0;//经度

    public void getLocationSystem(Context context){
        // Passes 2000 and 100 to LocationUtils.register with this object as the listener, and its
        // callbacks update the fields above.
        LocationUtils.register(context, 2000, 100, this);
    }

    @Override
    public void getLastKnownLocation(Location location) {
        KLog.d("LocationUtil getLastKnownLocation");
    }

    /**
     * 位置信息变化时触发
     */
    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored. Otherwise the fix is kept only when longitude is at most 180
        // and latitude at most 90, and then all four fields are updated together.
        if (location == null){
        }else{
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude <= 180 && latitude <= 90){
                mLongitude = longitude;
                mLatitude = latitude;
                mAccuracy = location.getAccuracy();
                mAltitude = location.getAltitude();//设置海拔
                KLog.d(String.format("onLocationChanged==>经度:%s;纬度:%s;精确度:%s;海拔:%s;", String.valueOf(mLongitude),  String.valueOf(mLatitude),  String.valueOf(mAccuracy),  String.valueOf(mAltitude)));
            }
        }
    }

    /**
     * GPS状态变化时触发
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        KLog.d("LocationUtil onStatusChanged");
    }

}
