/*
 * Shows a captured photo and lets the user type a caption. On Share, the image is uploaded through
 * MediaManager and the response is recorded on the server, then locally, before a share dialog
 * opens. Control runs from onClick to uploadCDN, then the upload callback's onSuccess, then
 * saveResponse and its server listener. When the dialog returns, onActivityResult brings the
 * question screen to the front. imagePath and question_id are read by both the upload and the
 * save, and they survive recreation through the saved state.
 */
package com.torsano.yj.storyteller.activies.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.ListenerService;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.dialog.ShareDialogActivity;
import com.torsano.yj.storyteller.activies.topic.QuestionActivity;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.ResponseInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoResponseActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgBack;
    ImageView imgResponse;
    Button btnShare;
    EditText edtText;

    String imagePath;
    String question_id;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("imagePath", imagePath);
        savedInstanceState.putString("question_id", question_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_response_photo);

        // A null bundle means a fresh launch, so the Intent extras are read; otherwise the values
        // stored by onSaveInstanceState are restored.
        if (savedInstanceState == null) {
            imagePath = getIntent().getStringExtra("imagePath");
            question_id = getIntent().getStringExtra("question_id");
        } else {
            imagePath = savedInstanceState.getString("imagePath");
            question_id = savedInstanceState.getString("question_id");
        }

        imgBack = findViewById(R.id.imgBack);
        imgResponse = findViewById(R.id.imgResponse);
        edtText = findViewById(R.id.edtText);
        btnShare = findViewById(R.id.btnShare);

        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Checks the whole field on each change, so Share is enabled once any character is
                // present, whitespace included, and disabled again when the field is emptied.
                if (edtText.getText().toString().isEmpty())
                    disableShare();
                else
                    enableShare();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        loadPhoto();

        // Runs after the watcher is attached, so Share starts disabled until the caption holds
        // text.
        disableShare();

        imgBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    private void loadPhoto() {

        // If no file exists at the path, nothing is loaded and the image view keeps whatever the
        // layout gave it.
        File file = new File(imagePath);

        if (file.exists()) {

            Uri uri = Uri.fromFile(file);

            // Both Glide caches are bypassed, so the file is decoded fresh on every load even when
            // a new photo was written to the same path.
            Glide.with(this)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imgResponse);
        }
    }

    private void disableShare() {
        btnShare.setEnabled(false);
        // The background drawable is swapped together with the enabled flag so the button's look
        // follows its state.
        btnShare.setBackground(getResources().getDrawable(R.drawable.round_button_disabled));
    }

    private void enableShare() {
        btnShare.setEnabled(true);
        btnShare.setBackground(getResources().getDrawable(R.drawable.round_button_blue));
    }

    public void uploadCDN() {

        // Progress stays up through the upload and the server call. It is hidden on an upload
        // error, or when the server answers in saveResponse.
        showProgress();

        MediaManager.get()
                .upload(imagePath)
                .option("resource_type", "image")
                .option("folder", "storyteller/")
                .callback(new ListenerService() {
                    @Override
                    public IBinder onBind(Intent intent) {
                        return null;
                    }

                    @Override
                    public void onStart(String requestId) {
                        showProgress();
                    }

                    @Override
                    public void onProgress(String requestId, long bytes, long totalBytes) {

                    }

                    @Override
                    public void onSuccess(String requestId, Map resultData) {

                        // The url field of the upload result has one host prefix replaced by
                        // another before it is stored; a URL without that prefix passes through
                        // unchanged.
                        String url = (String) resultData.get("url");
                        url = url.replace("//res.cloudinary.com/sample-cloud/", "//media.sample-host.example/cdn/");

                        saveResponse(url);
                    }

                    @Override
                    public void onError(String requestId, ErrorInfo error) {
                        hideProgress();
                        Toast.makeText(PhotoResponseActivity.this, error.getDescription(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onReschedule(String requestId, ErrorInfo error) {

                    }

                })
                .dispatch();

    }

    private void saveResponse(String url) {

        // A photo response carries the caption as its text and an empty video URL.
        final ResponseInfo info = new ResponseInfo();
        info.question_id = question_id;
        info.video_url = "";
        info.photo_url = url;
        info.response_text = edtText.getText().toString();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // init registers this listener with the shared helper; it must run before saveResponse so
        // the reply is delivered here.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) throws JSONException {
                try {
                    hideProgress();

                    String retCode = result.getString("retcode");
                    String retMsg = result.getString("retmsg");

                    // Only a retcode of ERR_NONE saves the response locally and opens the share
                    // dialog with request code 0; any other code shows retmsg in a toast. A
                    // missing key throws, and the catch only logs it, after progress has already
                    // been hidden.
                    if (retCode.equals("ERR_NONE")) {
                        GlobalVars.g_dbManager.save(info);
                        Intent intent = new Intent(PhotoResponseActivity.this, ShareDialogActivity.class);
                        intent.putExtra("response", info);
                        startActivityForResult(intent, 0);
                    }
                    else
                        Toast.makeText(PhotoResponseActivity.this, retMsg, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponse(JSONObject errorResult) {
                // A failed request only hides the progress indicator; the user gets no message,
                // and Share can be tapped again.
                hideProgress();

            }

            @Override
            public boolean onError(int error) {
                return true;
            }

        }, true);

        httpRequestHelper.saveResponse(GlobalVars.email, info);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        } else if (view == btnShare) {
            uploadCDN();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the share dialog, and whatever its result, the question screen is
        // brought forward. CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
        // instance and reuses it instead of stacking a new one.
        if (requestCode == 0) {
            Intent intent = new Intent(this, QuestionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
