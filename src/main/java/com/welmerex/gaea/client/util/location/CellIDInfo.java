/*
 * Holds one cell tower's identifiers and radio type, plus a latitude and longitude pair that only
 * setData fills; toString joins every field into a single log line.
 */
package com.welmerex.gaea.client.util.location;

/**
 * 从基站获取的数据
 */
public class CellIDInfo {

    public int cellId;             //cid 
    public String mobileCountryCode = "";  //mcc
    public String mobileNetworkCode ="";   //mnc
    public int locationAreaCode;    //lac
    public String radioType = "";  //radio gsm or cdma
    public long Latitude = 0;      //纬度
    public long Longitude = 0;

    /**
     * Stores the coordinates as given, with no unit conversion; if this is never called both stay
     * 0.
     */
    public void setData(long lat,long longi)
    {
        Latitude = lat;
        Longitude= longi;
    }

    @Override
    public String toString() {
        return ("cellId=" + cellId + "  mobileCountryCode=" + mobileCountryCode
                + "  mobileNetworkCode=" + mobileNetworkCode + "  locationAreaCode="
                + locationAreaCode + " radioType=" + radioType + " latitude=" + Latitude + " Longitude=" + Longitude);
    }

}
