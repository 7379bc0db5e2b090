package com.bellenix.rtv.support.dispatch;

import com.bellenix.rtv.support.location.GpsInfo;
import com.bellenix.rtv.support.location.LocationExtraRecord;

final public class GpsPoint {
    public GpsPoint(GpsInfo gpsInfo, LocationExtraRecord extraInfo) {
        if (gpsInfo == null)
            this.gpsInfo = new GpsInfo();
        else
            this.gpsInfo = gpsInfo;

        if (extraInfo == null)
            this.extraRecord = new LocationExtraRecord();
        else
            this.extraRecord = extraInfo;
    }

    public GpsInfo gpsInfo;
    public LocationExtraRecord extraRecord;
}
