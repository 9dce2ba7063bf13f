/*
 * Holds one organisation entry decoded from JSON, which refers to a country and a cause by their
 * id strings. Each key is read in its own try block, so a missing key leaves only that field
 * empty. The class is Serializable, so whole entries can be passed between components.
 */
package com.torsano.yj.storyteller.model;

import java.io.Serializable;

import org.json.JSONObject;

public class OrganizationInfo implements Serializable {

    public String org_id = "";
    public String org_name = "";
    public String country_id = "";
    public String cause_id = "";
    public String org_logo = "";
    public String logo_url = "";

    /**
     * Not set by decoding; every entry starts unselected.
     */
    public boolean bSelected = false;

    public static OrganizationInfo decodeFromJSON(JSONObject jsonObj)
    {
        OrganizationInfo info = new OrganizationInfo();

        try{
            info.org_id = jsonObj.getString("org_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.org_name = jsonObj.getString("org_name");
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
            info.cause_id = jsonObj.getString("cause_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.org_logo = jsonObj.getString("org_logo");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.logo_url = jsonObj.getString("logo_url");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
    }
}
