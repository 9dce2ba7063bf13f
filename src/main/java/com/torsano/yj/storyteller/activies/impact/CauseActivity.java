/*
 * Shows a two-level list of causes fetched from the server and opens the topic screen for a tapped
 * cause. onCreate wires the back button, binds the adapter to pDataSource, then sends the request.
 * The server returns one flat array where each entry is marked as a parent or a child. The
 * response handler rebuilds the tree in place by attaching each child to its parent's pChilds
 * list.
 */
package com.torsano.yj.storyteller.activies.impact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.adapter.CauseRecyclerViewAdapter;
import com.torsano.yj.storyteller.model.CauseInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CauseActivity extends BaseActivity implements View.OnClickListener, CauseRecyclerViewAdapter.ItemClickListener {

    ImageView imgBack;
    RecyclerView rvData;

    CauseRecyclerViewAdapter adapter;

    /**
     * Top-level causes shown by the adapter, which keeps this same list object, so the code here
     * only clears and refills it and never reassigns it.
     */
    ArrayList<CauseInfo> pDataSource = new ArrayList<CauseInfo>();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cause);

        imgBack = findViewById(R.id.imgBack);
        rvData = findViewById(R.id.rvData);

        imgBack.setOnClickListener(this);

        // initData must run before getCauseList, because the response handler calls
        // adapter.notifyDataSetChanged and needs the adapter to exist by then.
        initData();

        getCauseList();
    }
    private void getCauseList() {
        showProgress();

        pDataSource.clear();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // The listener is handed to the shared helper through init before the request call below,
        // so the reply is routed to these handlers.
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

                        // First pass: collect parent causes
                        JSONArray retdata = responseObject.getJSONArray("retdata");
                        // All parents are collected in a full pass before any child is placed, so
                        // a child is attached even when it comes before its parent in the array.
                        // Entries whose is_parent is neither "1" nor "0" are skipped by both
                        // passes.
                        for (int i = 0; i < retdata.length(); i++) {
                            JSONObject obj = retdata.getJSONObject(i);
                            CauseInfo causeInfo = CauseInfo.decodeFromJSON(obj);

                            if(causeInfo.is_parent.equals("1") == true )
                            {
                                pDataSource.add(causeInfo);
                            }
                        }

                        // Second pass: attach child causes to their parent
                        JSONArray retdata2 = responseObject.getJSONArray("retdata");
                        for (int i = 0; i < retdata2.length(); i++) {
                            JSONObject obj = retdata2.getJSONObject(i);
                            CauseInfo causeInfo = CauseInfo.decodeFromJSON(obj);

                            if(causeInfo.is_parent.equals("0") == true )
                            {
                                // Linear search for the parent whose cause_id equals the child's
                                // cause_parent_id. The break attaches the child to the first match
                                // only, and a child with no matching parent is dropped. Example:
                                // entries [child X with cause_parent_id "5", parent with cause_id
                                // "5"] yield one parent holding X.
                                for(int j = 0; j < pDataSource.size(); j++ )
                                {
                                    if(pDataSource.get(j).cause_id.equals(causeInfo.cause_parent_id) == true )
                                    {
                                        pDataSource.get(j).pChilds.add(causeInfo);
                                        break;
                                    }
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                    } else {
                        // Any status other than ERR_NONE shows the server's retmsg, and the list
                        // is not refreshed.
                        Toast.makeText(CauseActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // A missing key or a malformed entry stops parsing here, and the adapter is
                    // still notified so it shows whatever parents were added before the failure.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailResponse(JSONObject errorResponse) {

                hideProgress();
            }
        }, true);
        httpRequestHelper.getCauseList();
    }

    private void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvData.setLayoutManager(layoutManager);

        adapter = new CauseRecyclerViewAdapter(this, pDataSource);
        adapter.setClickListener(this);
        rvData.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if( v == imgBack )
        {
            finish();
        }
    }

    @Override
    public void onItemClick(CauseInfo causeInfo) {

        Intent intent = new Intent(CauseActivity.this, TopicActivity.class);
        // Only cause_id carries the tapped item, while org_id and country_id are sent as fixed
        // strings.
        intent.putExtra("org_id", "153449");
        intent.putExtra("cause_id", causeInfo.cause_id);
        intent.putExtra("country_id", "0");
        startActivity(intent);
    }
}
