/*
 * Lists organizations from the shared GlobalVars.pOrganizationData list, filters them by name as
 * the user types and opens the topic screen for the tapped one. Nothing is fetched here.
 * filterData copies matching entries into pDataSource, the list bound to the adapter, and the
 * adapter is refreshed after every filter pass or selection change.
 */
package com.torsano.yj.storyteller.activies.impact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.adapter.NonProfitRecyclerViewAdapter;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.OrganizationInfo;

import java.util.ArrayList;

public class NonprofitActivity extends BaseActivity implements View.OnClickListener, NonProfitRecyclerViewAdapter.ItemClickListener {

    ImageView imgBack;
    EditText edtSearchKey;
    RecyclerView rvData;

    NonProfitRecyclerViewAdapter adapter;
    /**
     * Holds the same organization objects as the global list, so selection flags set through it
     * change the shared entries too.
     */
    ArrayList<OrganizationInfo> pDataSource = new ArrayList<OrganizationInfo>();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keeps the search text under "search_key" so onCreate can restore it after recreation.
        savedInstanceState.putString("search_key", edtSearchKey.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_non_profit);

        imgBack = findViewById(R.id.imgBack);
        edtSearchKey = findViewById(R.id.edtSearchKey);
        rvData = findViewById(R.id.rvData);

        imgBack.setOnClickListener(this);

        // The watcher and the adapter are set up before the saved text is restored, because
        // setText triggers filterData through the watcher.
        editEventListener();

        initData();

        if(savedInstanceState != null ){
            String search_key = savedInstanceState.getString("search_key");
            edtSearchKey.setText(search_key);
        }

        // Fills the list even when no text was restored and setText never fired the watcher.
        filterData();
    }

    private void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvData.setLayoutManager(layoutManager);

        adapter = new NonProfitRecyclerViewAdapter(this, pDataSource);
        adapter.setClickListener(this);
        rvData.setAdapter(adapter);
    }

    private void editEventListener() {

        edtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                filterData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    filterData();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty search keeps every organization. Otherwise an organization is kept when its name
     * contains the search text, ignoring case. Every entry of the global list has its selection
     * cleared, including entries that are filtered out.
     */
    private void filterData(){

        pDataSource.clear();

        for(int i = 0; i < GlobalVars.pOrganizationData.size(); i++)
        {
            String org_name = GlobalVars.pOrganizationData.get(i).org_name;
            GlobalVars.pOrganizationData.get(i).bSelected = false;
            if(edtSearchKey.getText().toString().isEmpty() == true )
            {
                pDataSource.add(GlobalVars.pOrganizationData.get(i));
            }
            else if(org_name.toLowerCase().contains(edtSearchKey.getText().toString().toLowerCase()) == true)
            {
                pDataSource.add(GlobalVars.pOrganizationData.get(i));
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if( v == imgBack )
        {
            finish();
        }
    }

    @Override
    public void onItemClick(int nPosition) {

        // Single selection: the tapped row toggles and every other row is cleared. Example: with
        // rows 0 to 3 and row 1 selected, tapping row 2 selects row 2 and clears row 1.
        for(int i = 0; i < pDataSource.size(); i++)
        {
            if(i == nPosition) {
                pDataSource.get(nPosition).bSelected = !pDataSource.get(nPosition).bSelected;
            }
            else {
                pDataSource.get(i).bSelected = false;
            }
        }

        adapter.notifyDataSetChanged();

        Intent intent = new Intent(NonprofitActivity.this, TopicActivity.class);
        // nPosition indexes the filtered pDataSource, so org_id comes from the row as displayed,
        // not from its place in the global list.
        intent.putExtra("org_id", pDataSource.get(nPosition).org_id);
        intent.putExtra("cause_id", "0");
        intent.putExtra("country_id", "0");
        startActivity(intent);
    }
}
