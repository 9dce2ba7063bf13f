/*
 * Holds one cause entry decoded from JSON, plus a selection flag and a list of child entries. Each
 * key is read in its own try block, so a missing key leaves only that field at its empty default.
 * A null JSON object yields an all-default entry, because each resulting exception is caught.
 */
package com.torsano.yj.storyteller.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CauseInfo {

    public String cause_id = "";
    public String cause_name = "";
    public String cause_parent_id = "";
    public String icon_class_prefix = "";
    public String icon_character = "";
    public String is_parent = "";

    /**
     * Not set by decodeFromJSON; every entry starts unselected, and callers toggle it.
     */
    public boolean bSelected = false;

    /**
     * Also left empty by decoding; callers fill it with other CauseInfo entries.
     */
    public ArrayList<CauseInfo> pChilds = new ArrayList<>();

    public static CauseInfo decodeFromJSON(JSONObject jsonObj)
    {
        CauseInfo info = new CauseInfo();

        try{
            info.cause_id = jsonObj.getString("cause_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.cause_name = jsonObj.getString("cause_name");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.cause_parent_id = jsonObj.getString("cause_parent_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.icon_class_prefix = jsonObj.getString("icon_class_prefix");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.icon_character = jsonObj.getString("icon_character");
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
}
