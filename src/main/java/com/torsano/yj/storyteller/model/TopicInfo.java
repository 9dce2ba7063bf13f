/*
 * Holds one topic decoded from JSON, plus a selection flag. Each key is read in its own try block,
 * so a missing key leaves that field empty.
 */
package com.torsano.yj.storyteller.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TopicInfo implements Serializable {

    /**
     * An empty value makes TopicRecyclerViewAdapter show the row as a header instead of a title.
     */
    public String topic_id = "";
    public String topic_name = "";
    /**
     * Stored as a string; no numeric ordering is applied here.
     */
    public String seq = "";

    public boolean bSelected = false;

    public static TopicInfo decodeFromJSON(JSONObject jsonObj)
    {
        TopicInfo info = new TopicInfo();

        try{
            info.topic_id = jsonObj.getString("topic_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.topic_name = jsonObj.getString("topic_name");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.seq = jsonObj.getString("seq");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
    }
}
