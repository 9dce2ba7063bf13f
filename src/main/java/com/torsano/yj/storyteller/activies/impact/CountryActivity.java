/*
 * Lists zones with their countries, narrows them by a search string and opens the topic screen for
 * a tapped country. The full zone tree is downloaded into pAllDataSource. filterData rebuilds
 * pDataSource, the list the adapter shows, from that tree whenever the text changes, the keyboard
 * search action fires or the download finishes. The search text survives recreation through the
 * saved state and is written back into the field in onCreate, which itself triggers a filter pass.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.adapter.CountryRecyclerViewAdapter;
import com.torsano.yj.storyteller.model.CountryInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements View.OnClickListener, CountryRecyclerViewAdapter.ItemClickListener {

    ImageView imgBack;
    EditText edtSearchKey;
    RecyclerView rvData;

    CountryRecyclerViewAdapter adapter;
    /**
     * Filtered zones bound to the adapter. It holds shared zone objects from pAllDataSource or
     * per-filter copies of them.
     */
    ArrayList<CountryInfo> pDataSource = new ArrayList<CountryInfo>();
    /**
     * Complete zone tree from the last successful download. filterData reads it but never adds or
     * removes entries.
     */
    ArrayList<CountryInfo> pAllDataSource = new ArrayList<CountryInfo>();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores the typed search text under "search_key" so onCreate can put it back.
        savedInstanceState.putString("search_key", edtSearchKey.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country);

        imgBack = findViewById(R.id.imgBack);
        edtSearchKey = findViewById(R.id.edtSearchKey);
        rvData = findViewById(R.id.rvData);

        imgBack.setOnClickListener(this);

        // The watcher and the adapter must both exist before the saved text is restored below,
        // because setText fires onTextChanged, which calls filterData and notifies the adapter.
        editEventListener();

        initData();

        if(savedInstanceState != null ){
            String search_key = savedInstanceState.getString("search_key");
            edtSearchKey.setText(search_key);
        }

        // The download starts after the restore, so the filter pass run by setText sees an empty
        // tree. The real list appears when the response handler calls filterData with the restored
        // text still in the field.
        getCountryList();
    }
    private void getCountryList() {
        showProgress();

        pAllDataSource.clear();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public boolean onError(int errorCode) {
                return true;
            }

            @Override
            public void onSuccessResponse(JSONObject responseObject) throws JSONException {
                try {

                    hideProgress();

                    String retcode = responseObject.getString("retcode");
                    String retmsg = responseObject.getString("retmsg");

                    if( retcode.equals("ERR_NONE") == true ) {

                        // First pass: collect parent zones
                        JSONArray retdata = responseObject.getJSONArray("retdata");
                        // Zones are gathered in a full pass first so countries can be grouped in
                        // the second pass whatever their order in the array.
                        for (int i = 0; i < retdata.length(); i++) {
                            JSONObject obj = retdata.getJSONObject(i);
                            CountryInfo countryInfo = CountryInfo.decodeFromJSON(obj);

                            if(countryInfo.is_parent.equals("1") == true )
                            {
                                pAllDataSource.add(countryInfo);
                            }
                        }

                        // Second pass: attach countries to the zone with the same zone_id
                        JSONArray retdata2 = responseObject.getJSONArray("retdata");
                        for (int i = 0; i < retdata2.length(); i++) {
                            JSONObject obj = retdata2.getJSONObject(i);
                            CountryInfo countryInfo = CountryInfo.decodeFromJSON(obj);

                            if(countryInfo.is_parent.equals("0") == true )
                            {
                                // Countries are matched to a zone by equal zone_id, not by a
                                // parent id. The break puts each country under the first zone with
                                // that id, and a country whose zone_id matches no zone is left
                                // out.
                                for(int j = 0; j < pAllDataSource.size(); j++ )
                                {
                                    if(pAllDataSource.get(j).zone_id.equals(countryInfo.zone_id) == true )
                                    {
                                        pAllDataSource.get(j).pChilds.add(countryInfo);
                                        break;
                                    }
                                }
                            }
                        }

                        // Applies the current search text to the freshly built tree and refreshes
                        // the adapter.
                        filterData();

                    } else {
                        Toast.makeText(CountryActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // A parse failure never reaches filterData, so the displayed list stays as it
                    // was until the next text change.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject errorResponse) {

                hideProgress();
            }
        }, true);
        httpRequestHelper.getCountryList();
    }

    private void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvData.setLayoutManager(layoutManager);

        adapter = new CountryRecyclerViewAdapter(this, pDataSource);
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
                // The keyboard search action reruns the same filter and consumes the event. Other
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    filterData();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds pDataSource with a case-insensitive substring match. An empty key keeps every zone.
     * A zone whose name matches is kept whole with all its countries. Otherwise only the matching
     * countries are kept, under a new zone object. Example: key "FR" keeps zone "Africa" whole,
     * and under zone "Europe" keeps only "France".
     */
    private void filterData(){

        pDataSource.clear();

        String search_key = edtSearchKey.getText().toString();
        for(int i = 0; i < pAllDataSource.size(); i++)
        {
            String zone_name = pAllDataSource.get(i).zone_name;
            // Selection flags on zones are cleared so the rebuilt list starts with no zone
            // selected.
            pAllDataSource.get(i).bSelected = false;
            if(search_key.isEmpty() == true )
            {
                pDataSource.add(pAllDataSource.get(i));
            }
            else if(zone_name.toLowerCase().contains(search_key.toLowerCase()) == true)
            {
                pDataSource.add(pAllDataSource.get(i));
            }
            else
            {
                // Zone name does not match: keep only the matching countries under a copy of the zone
                CountryInfo pTempParent = new CountryInfo();
                // The new zone object takes the zone's fields through copy, and only the countries
                // that match are added to its pChilds below.
                pTempParent.copy( pAllDataSource.get(i) );

                for(int j = 0; j < pAllDataSource.get(i).pChilds.size(); j++)
                {
                    String country_name = pAllDataSource.get(i).pChilds.get(j).country_name;
                    pAllDataSource.get(i).pChilds.get(j).bSelected = false;
                    if(search_key.isEmpty() == true )
                    {

                    }
                    else if(country_name.toLowerCase().contains(search_key.toLowerCase()) == true)
                    {
                        pTempParent.pChilds.add(pAllDataSource.get(i).pChilds.get(j));
                    }
                }

                // A zone with neither a matching name nor any matching country is hidden entirely.
                if(pTempParent.pChilds.size() > 0)
                {
                    pDataSource.add(pTempParent);
                }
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
    public void onItemClick(CountryInfo countryInfo) {

        Intent intent = new Intent(CountryActivity.this, TopicActivity.class);
        // country_id carries the tapped country, while org_id and cause_id are sent as fixed
        // strings.
        intent.putExtra("org_id", "153449");
        intent.putExtra("cause_id", "0");
        intent.putExtra("country_id", countryInfo.country_id);
        startActivity(intent);
    }
}
