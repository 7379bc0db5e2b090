/*
 * Turns a JSON array of camera descriptions into a SparseArray of CameraInfo keyed by channel
 * number. Each entry is read by parseCamera, which fills missing keys with empty strings or
 * channel 0. It Base64-decodes both RTSP URL fields into strings using the platform default
 * charset.
 */
package com.bellenix.rtv.data.model;

import android.util.Base64;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CameraInfo{
    public String displayName;
    public int channelNo;
    public String mainUrl;
    public String subUrl;
    public String vpush;

    private CameraInfo(String displayName, int channelNo, String mainUrl, String subUrl, String vpush){
        this.displayName = displayName;
        this.channelNo = channelNo;
        this.mainUrl = mainUrl;
        this.subUrl = subUrl;
        this.vpush = vpush;
    }
    
    /**
     * Returns null for a null object or when a present key has the wrong type, so parseCameras
     * skips that entry.
     */
    private static CameraInfo parseCamera(JSONObject camera){
        if(camera != null){
            String displayName = "";
            int channelNo = 0;
            String mainUrl = "";
            String subUrl = "";
            String vpush = "";
            
            try {
                if(camera.has("display_name")){
                    displayName = camera.getString("display_name");
                }
                
                if(camera.has("channel")){
                	channelNo = camera.getInt("channel");
                }
                
                if(camera.has("rtsp_main_url")){
                	String t = camera.getString("rtsp_main_url");
                	mainUrl = new String(Base64.decode(t, Base64.DEFAULT));
                }
                
                if(camera.has("rtsp_sub_url")){
                	String t = camera.getString("rtsp_sub_url");
                	subUrl = new String(Base64.decode(t, Base64.DEFAULT));
                }
                
                if(camera.has("vpush")){
                	vpush = camera.getString("vpush");
                }
                
                return new CameraInfo(displayName, channelNo, mainUrl, subUrl, vpush);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    /**
     * Raw SparseArray whose values are CameraInfo; a later entry with the same channel replaces an
     * earlier one, and entries without a channel land under key 0.
     */
    public static SparseArray parseCameras(JSONArray cameras){
    	SparseArray retList = new SparseArray();
        if(cameras != null) {
            int length = cameras.length();
            for (int i = 0; i < length; i++) {
                try {
                    CameraInfo camera = parseCamera(cameras.getJSONObject(i));
                    if(camera != null){
                    	retList.put(camera.channelNo, camera);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An element that is not a JSON object ends the loop, keeping the cameras
                    // parsed before it.
                    break;
                }
            }
        }
        
        return retList;
    }
}
