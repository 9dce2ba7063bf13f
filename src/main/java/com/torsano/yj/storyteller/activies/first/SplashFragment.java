/*
 * First screen. It fetches app data and holds the splash for at least two seconds before asking
 * the host to load the welcome screen. Two flags join the paths: the delayed runnable sets
 * bTimeOut and a good response sets bAPIFinished. Each then calls gotoNextScreen, which moves on
 * only when both are true, so whichever finishes second makes the switch. A good response is
 * decoded into the shared slide and organization lists in GlobalVars.
 */
package com.torsano.yj.storyteller.activies.first;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.OrganizationInfo;
import com.torsano.yj.storyteller.model.SliderInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends BaseFragment {

    boolean bAPIFinished = false ;
    boolean bTimeOut = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_View = inflater.inflate(R.layout.fragment_splash, container, false) ;

        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main thread after 2000 ms. If the fragment has no activity by then,
        // getAvailableActivity holds the load until attach.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bTimeOut = true ;
                gotoNextScreen() ;
            }
        }, 2000);

        // Starts right after the timer is posted, so the request and the delay run side by side. A
        // fast response just waits for the timer.
        getAppData() ;

        return root_View ;
    }

    // Moves on only once both the data request and the minimum splash time are done
    private void gotoNextScreen(){
        // If the request never succeeds, bAPIFinished stays false and the splash does not advance.
        // This covers an error code, a failure response or a parse exception, each shown in a
        // Toast.
        if(bAPIFinished && bTimeOut) {
            getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
                @Override
                public void onActivityEnabled(FirstActivity ma) {
                    // Index 1 is WelcomeFragment.
                    ma.loadFragment(1);
                }
            });
        }
    }

    private void getAppData(){
        HttpRequestHelper httpRequest = HttpRequestHelper.getInstance() ;
        // Uses mContext, which is set only once the fragment is attached.
        httpRequest.init(mContext, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                try {
                    // Both retcode and retmsg must be present. A missing key throws into the catch
                    // below and shows the Server Error toast.
                    String strCode = response.getString("retcode");
                    String strMsg = response.getString("retmsg");
                    if (strCode.equals("ERR_NONE")) {
                        JSONObject json_retdata = response.getJSONObject("retdata");
                        JSONArray jsArrApp = json_retdata.getJSONArray("apptext");
                        // One malformed entry lands in the catch block, leaving bAPIFinished
                        // false.
                        // The shared lists are filled anew, so a second load (the splash made
                        // again) does not repeat their entries.
                        GlobalVars.pSlideData.clear();
                        for (int i = 0; i < jsArrApp.length(); i++) {
                            SliderInfo sliderInfo = SliderInfo.decodeFromJSON(jsArrApp.getJSONObject(i));
                            GlobalVars.pSlideData.add(sliderInfo);
                        }
                        JSONArray jsArrOrg = json_retdata.getJSONArray("organizations");
                        GlobalVars.pOrganizationData.clear();
                        for (int i = 0; i < jsArrOrg.length(); i++) {
                            OrganizationInfo orgInfo = OrganizationInfo.decodeFromJSON(jsArrOrg.getJSONObject(i));
                            GlobalVars.pOrganizationData.add(orgInfo);
                        }

                        // Set only after both lists are fully decoded, so the next screen never
                        // starts with partly filled lists from this response.
                        bAPIFinished = true ;
                        gotoNextScreen() ;

                    } else {
                        Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
                Toast.makeText(mContext, "Server Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onError(int networkResponse) {
                return true;
            }
        },true) ;
        httpRequest.getAppData();
    }
}
