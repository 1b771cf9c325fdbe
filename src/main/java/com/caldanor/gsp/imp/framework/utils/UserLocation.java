/*
 * Returns the last known coarse location as "latitude,longitude", or an empty string when none is
 * available.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/**
 *  获取用户地理位置信息
 */
public class UserLocation {
    public static String getLocation(Context context)  {
        String s="";
        double latitude = 0.0;
        double longitude = 0.0;
        try { // 获取地理位置管理器
        	LocationManager lm=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        	lm.getAllProviders();
        	Criteria criteria = new Criteria();
        	criteria.setCostAllowed(false);
        	criteria.setAccuracy(Criteria.ACCURACY_COARSE);  //设置位置准确性要求

        	// Only enabled providers are considered and ones that may cost money are excluded;
        	// null means none qualifies.
        	String provider = lm.getBestProvider(criteria, true);//根据参数获取提供器

        	if(provider != null) {
        	    Location l = lm.getLastKnownLocation(provider);
        	    latitude = l.getLatitude();
        	    longitude = l.getLongitude();
        	}
        	
        	
        } catch(Exception e) {
            // 无法获取位置时返回空字符串
        }
        // An exception above, or no provider, leaves both at 0.0 and the result empty; for
        // example, 31.2 and 121.5 give "31.2,121.5".
        if(latitude!=0.0&&longitude!=0.0){
        s=latitude+","+longitude;
        }
        return s;
    }

}
