/*
 * Holds one question decoded from JSON, plus a selection flag and its attached response. Decoding
 * fills only the three strings, each in its own try block, so a missing key leaves that field
 * empty.
 */
package com.torsano.yj.storyteller.model;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionInfo implements Serializable {

    public String question_id = "";

    public String question_number = "";

    public String question_text = "";

    public boolean bSelected = false;

    /**
     * Starts as an empty ResponseInfo, whose empty question_id DBManager treats as no saved
     * response; decoding does not fill it.
     */
    public ResponseInfo response = new ResponseInfo();

    public static QuestionInfo decodeFromJSON(JSONObject jsonObj)
    {
        QuestionInfo info = new QuestionInfo();

        try{
            info.question_id = jsonObj.getString("question_id");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.question_number = jsonObj.getString("question_number");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
            info.question_text = jsonObj.getString("question_text");
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
    }
}
