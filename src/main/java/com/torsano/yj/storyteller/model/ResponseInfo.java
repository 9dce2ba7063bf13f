/*
 * Holds one stored response; a new instance has every field empty, which DBManager reads as no
 * saved response.
 */
package com.torsano.yj.storyteller.model;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
    public String question_id = "";
    public String video_url = "";
    public String photo_url = "";
    public String response_text = "";
}
