/*
 * Holds one country entry with its zone, decoded from JSON, plus a selection flag and a list of
 * child entries. Each key is read separately, so a missing key leaves only that field empty.
 * copy() moves the decoded values from another instance.
 */
package com.torsano.yj.storyteller.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CountryInfo {
    public String zone_name = "";
    public String zone_id = "";

    public String country_name = "";
    public String country_id = "";

    public String is_parent = "";

    public boolean bSelected = false;
    public ArrayList<CountryInfo> pChilds = new ArrayList<>();
    public static CountryInfo decodeFromJSON(JSONObject jsonObj)
    {
        CountryInfo info = new CountryInfo();

        try{
            info.zone_name = jsonObj.getString("zone_name");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.zone_id = jsonObj.getString("zone_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.country_name = jsonObj.getString("country_name");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.country_id = jsonObj.getString("country_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.is_parent = jsonObj.getString("is_parent");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Copies only the five decoded strings; this object's bSelected and pChilds are left as they
     * were.
     */
    public void copy(CountryInfo info)
    {
        this.zone_name = info.zone_name;
        this.zone_id = info.zone_id;

        this.country_name = info.country_name;
        this.country_id = info.country_id;

        this.is_parent = info.is_parent;
    }


}
