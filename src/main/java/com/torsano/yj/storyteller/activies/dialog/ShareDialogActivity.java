/*
 * Shows a response's text and offers to share it. The ResponseInfo arrives as the serializable
 * extra "response" and is saved under the same key, so a recreated activity reads it back from the
 * bundle. Share sends the text, a space and the chosen URL as plain text through the system
 * chooser; either button then sets the result and finishes.
 */
package com.torsano.yj.storyteller.activies.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.model.ResponseInfo;

/**
 * Dialog that shares a response: its video or photo URL with its text, through the system's share
 * chooser. Share finishes with RESULT_OK, Close with RESULT_CANCELED.
 */
public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {

    TextView txtResponse;
    Button btnShare;
    Button btnClose;

    ResponseInfo pResponse;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("response", pResponse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_dialog);

        // A fresh start has no saved bundle and reads the intent; after recreation the saved copy
        // is used.
        if (savedInstanceState == null)
            pResponse = (ResponseInfo) getIntent().getSerializableExtra("response");
        else
            pResponse = (ResponseInfo) savedInstanceState.getSerializable("response");

        txtResponse = findViewById(R.id.txtResponse);
        btnShare = findViewById(R.id.btnShare);
        btnClose = findViewById(R.id.btnClose);

        txtResponse.setText(pResponse.response_text);

        btnShare.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnShare) {
            // A video response has a video_url; a photo response has only a photo_url.
            String url = pResponse.video_url.isEmpty() ? pResponse.photo_url : pResponse.video_url;

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, pResponse.response_text + " " + url);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            // RESULT_OK means only that the chooser was opened: the result is set at once and the
            // activity finishes without waiting for what the user picks.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
