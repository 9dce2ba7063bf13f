/*
 * Holds process-wide static state shared across the app; g_dbManager stays null until some code
 * assigns it.
 */
package com.torsano.yj.storyteller.model;

import com.torsano.yj.storyteller.database.DBManager;

import java.util.ArrayList;

public class GlobalVars {
    public static String email = "";
    public static ArrayList<SliderInfo> pSlideData = new ArrayList<>();
    public static ArrayList<OrganizationInfo> pOrganizationData = new ArrayList<>();

    public static DBManager g_dbManager;
}
