/*
 * Holds one slide's title, text and index decoded from JSON. Each key is read separately, so a
 * missing key leaves that field empty.
 */
package com.torsano.yj.storyteller.model;

import org.json.JSONObject;

public class SliderInfo {
    public String title = "";
    public String text = "";
    /**
     * Kept as the raw string and not parsed to a number.
     */
    public String slideindex = "";

    public static SliderInfo decodeFromJSON(JSONObject jsonObj)
    {
        SliderInfo info = new SliderInfo();

        try{
            info.title = jsonObj.getString("title");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.text = jsonObj.getString("text");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.slideindex = jsonObj.getString("slideindex");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return info;
    }
}
