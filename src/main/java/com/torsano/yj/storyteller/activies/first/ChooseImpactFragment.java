/*
 * Third screen of the opening flow. It shows three buttons, each opening a separate activity for
 * choosing a nonprofit, a country or a cause. Building the view also asks the host to run
 * procDynamic, so a link saved in preferences can open a topic now that an email has been entered.
 * Every action goes through getAvailableActivity, so it runs at once when the fragment is attached
 * and waits for attach otherwise.
 */
package com.torsano.yj.storyteller.activies.first;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.impact.CauseActivity;
import com.torsano.yj.storyteller.activies.impact.CountryActivity;
import com.torsano.yj.storyteller.activies.impact.NonprofitActivity;

public class ChooseImpactFragment extends BaseFragment implements View.OnClickListener {

    Button btnNonProfit ;
    Button btnCountry ;
    Button btnCause ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root_View = inflater.inflate(R.layout.fragment_choose_impact, container, false) ;

        btnNonProfit = root_View.findViewById(R.id.btnNonProfit);
        btnCountry = root_View.findViewById(R.id.btnCountry);
        btnCause = root_View.findViewById(R.id.btnCause);
        btnNonProfit.setOnClickListener(this);
        btnCountry.setOnClickListener(this);
        btnCause.setOnClickListener(this);

        // This screen loads only after WelcomeFragment has stored GlobalVars.email, so procDynamic
        // can act here on a link that arrived before the email was known. It still does nothing
        // unless the saved link flag is true.
        getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FirstActivity ma) {
                ma.procDynamic();
            }
        });
        return root_View ;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three stored buttons, so a click from any
        // other view does nothing.
        if(v == btnNonProfit){
            getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
                @Override
                public void onActivityEnabled(FirstActivity ma) {
                    ma.startActivity(new Intent(ma, NonprofitActivity.class));
                }
            });
        }else if(v== btnCountry){
            getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
                @Override
                public void onActivityEnabled(FirstActivity ma) {
                    ma.startActivity(new Intent(ma, CountryActivity.class));
                }
            });
        }else if(v== btnCause){
            getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
                @Override
                public void onActivityEnabled(FirstActivity ma) {
                    ma.startActivity(new Intent(ma, CauseActivity.class));
                }
            });
        }
    }
}
