/*
 * Shows a topic's questions in a list under a parallax header, fetched from a server and joined
 * with responses kept in the local database. onCreate opens the shared database, builds the list,
 * header and scroll effects in initData, restores the organization and topic from the intent or
 * saved state, then requests the questions. The success callback fills pDataSource, loadData sets
 * the title and logo and animates a background color from the logo's palette, and
 * checkAllCompleted may append an empty trailing item. The parallax and overscroll callbacks share
 * headerView, headerOffset and bOverScroll to move the background image, size the bottom panel and
 * cross-fade header and toolbar, while onResume rereads the stored responses.
 */
package com.torsano.yj.storyteller.activies.topic;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.camera.CameraActivity;
import com.torsano.yj.storyteller.activies.dialog.ShareDialogActivity;
import com.torsano.yj.storyteller.activies.first.FirstActivity;
import com.torsano.yj.storyteller.adapter.QuestionRecyclerViewAdapter;
import com.torsano.yj.storyteller.database.DBManager;
import com.torsano.yj.storyteller.glide.PaletteBitmap;
import com.torsano.yj.storyteller.glide.PaletteBitmapTranscoder;
import com.torsano.yj.storyteller.model.GlobalVars;
import com.torsano.yj.storyteller.model.OrganizationInfo;
import com.torsano.yj.storyteller.model.QuestionInfo;
import com.torsano.yj.storyteller.model.TopicInfo;
import com.torsano.yj.storyteller.network.HttpRequestHelper;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements
        ParallaxRecyclerAdapter.OnParallaxScroll,
        View.OnClickListener,
        QuestionRecyclerViewAdapter.ItemClickListener
{

    ImageView   imgBack;
    ImageView   imgScrollMarker;
    ImageView   imgBackground;

    LinearLayout linearBottom;

    RelativeLayout  relativeColor;
    RelativeLayout  relativeHeader;
    RelativeLayout  relativeToolbar;

    RecyclerView    rvData;

    /**
     * The adapter is built on this same list, so every change here is made visible only by a later
     * notifyDataSetChanged in checkAllCompleted.
     */
    ArrayList<QuestionInfo> pDataSource = new ArrayList<>();

    QuestionRecyclerViewAdapter adapter;

    RelativeLayout topView;
    TextView txtTopicTitle;
    ImageView imgTopic;

    OrganizationInfo     pOrganization;
    TopicInfo            pTopic;

    /**
     * Last overscroll state reported, kept so the bounce-back branch can tell which side the drag
     * came from.
     */
    int nOverScrollState = 0;
    /**
     * screenHeight is the full display height in pixels; headerHeight is 45% of the height below
     * the status bar.
     */
    int screenHeight, headerHeight;

    /**
     * Stays null until the first parallax scroll, and the overscroll handler skips header
     * translation until then.
     */
    View headerView;

    /**
     * Last parallax offset seen while not overscrolling, used as the base that end-side drags add
     * to.
     */
    float headerOffset;

    /**
     * True during a drag past either end, which stops onParallaxScroll from overwriting
     * headerOffset.
     */
    boolean bOverScroll = false;

    /**
     * Set by loadData and cleared by the next completed layout, so the scroll marker is decided
     * once per load.
     */
    boolean bLoadDataCompleted = false;

    private final int CAMERA_ACTIVITY = 0x64;

    /**
     * Keeps organization and topic across recreation, since onCreate reads them from here instead
     * of the intent when a saved state exists.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("organization", pOrganization);
        savedInstanceState.putSerializable("topic", pTopic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        // The database must be open before the response callback and onResume query it. The one
        // of an earlier create is closed, since only the newest is used.
        if(GlobalVars.g_dbManager != null)
            GlobalVars.g_dbManager.close();
        GlobalVars.g_dbManager = new DBManager(getApplicationContext());
        GlobalVars.g_dbManager.open();

        imgBack = findViewById(R.id.imgBack);
        imgScrollMarker = findViewById(R.id.imgScrollMarker);
        imgBackground = findViewById(R.id.imgBackground);

        linearBottom = findViewById(R.id.linearBottom);

        relativeColor = findViewById(R.id.relativeColor);
        relativeHeader = findViewById(R.id.relativeHeader);
        relativeToolbar = findViewById(R.id.relativeToolbar);

        rvData = findViewById(R.id.rvData);

        imgBack.setOnClickListener(this);

        // Set state when loading question ( Load image )
        bLoadDataCompleted = false;
        // Runs before pTopic is known; it only builds views, and the topic is first read by
        // getQuestionsByTopic and loadData.
        initData();

        if(savedInstanceState == null) {
            pOrganization = (OrganizationInfo)getIntent().getSerializableExtra("organization");
            pTopic = (TopicInfo)getIntent().getSerializableExtra("topic");
        }
        else {
            pOrganization = (OrganizationInfo) savedInstanceState.getSerializable("organization");
            pTopic = (TopicInfo) savedInstanceState.getSerializable("topic");
        }

        // pTopic must be non-null here, as its topic_id is dereferenced for the request.
        getQuestionsByTopic();
    }

    /**
     * Shows progress and empties the list, then registers the response listener on the shared
     * helper before sending the request, so the listener is in place for that reply.
     */
    private void getQuestionsByTopic() {
        showProgress();
        pDataSource.clear();

        HttpRequestHelper  httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(QuestionActivity.this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public boolean onError(int errorCode) {
                return true;
            }

            @Override
            public void onSuccessResponse(JSONObject pObject) throws JSONException {
                try{
                    hideProgress();
                    // getString throws when a key is missing; that is caught below along with
                    // anything else thrown.
                    String strRetcode = pObject.getString("retcode");
                    String strRetmsg = pObject.getString("retmsg");

                    // Only "ERR_NONE" fills the list; any other code shows retmsg in a toast and
                    // leaves the list as cleared.
                    if(strRetcode.equals("ERR_NONE")) {
                        JSONArray pDataArray = pObject.getJSONArray("retdata");

                        for(int i = 0; i < pDataArray.length(); i++) {
                            QuestionInfo pQuestion = QuestionInfo.decodeFromJSON(pDataArray.getJSONObject(i));
                            // Each question is paired with the response stored locally under its
                            // question_id.
                            pQuestion.response = GlobalVars.g_dbManager.getResponse(pQuestion.question_id);
                            pDataSource.add(pQuestion);
                        }

                        loadData();
                    } else {
                        Toast.makeText(QuestionActivity.this, strRetmsg, Toast.LENGTH_SHORT).show();
                    }

                } catch ( Exception e) {
                    e.printStackTrace();
                    checkAllCompleted();
                }
            }

            @Override
            public void onFailResponse(JSONObject pObject) {
                // A failed request only hides progress; the list stays empty.
                hideProgress();
            }
        }, true);

        httpRequestHelper.getQuestionsByTopic(pTopic.topic_id);
    }

    /**
     * True when the last fully visible position is within one of the end: with 10 items, position
     * 8 gives true and 7 gives false. If nothing is fully visible the position is -1, so this is
     * true only with at most one item.
     */
    boolean isLastVisible() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager)
                rvData.getLayoutManager());

        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
        int numItems = rvData.getAdapter().getItemCount();

        return (pos >= numItems - 2);
    }

    private void initData() {

        adapter = new QuestionRecyclerViewAdapter(this, pDataSource);
        // layout manager

        rvData.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(final RecyclerView.State state) {
                super.onLayoutCompleted(state);

                if (bLoadDataCompleted) {
                    bLoadDataCompleted = false;

                    // Setup of the scroll marker
                    if (findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        imgScrollMarker.setVisibility(View.GONE);
                    } else {
                        imgScrollMarker.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Inflated against rvData for its layout params but not attached; the adapter takes it as
        // the parallax header.
        View section1 = getLayoutInflater().inflate(R.layout.question_header, rvData, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.screenHeight = metrics.heightPixels;

        Rect rectangle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top;
        // Rounds to nearest: a 1920 px screen with a 72 px status bar gives 1848 × 0.45 = 831.6,
        // plus 0.5, cast to 832.
        this.headerHeight = (int) ((screenHeight - statusBarHeight) * 0.45 + 0.5);

        RelativeLayout relativeContainer = section1.findViewById(R.id.relativeContainer);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeContainer.getLayoutParams();
        params.height = headerHeight;

        RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) linearBottom.getLayoutParams();
        // Same fraction without rounding, so the same numbers give 831.
        paramsBottom.height = (int) ((screenHeight - statusBarHeight) * 0.45);

        topView = section1.findViewById(R.id.relativeContainer);

        imgTopic = section1.findViewById(R.id.imgTopic);
        txtTopicTitle = section1.findViewById(R.id.txtTopicTitle);

        // The header and both listeners are set before setAdapter attaches the adapter to the
        // list.
        adapter.setParallaxHeader(section1, rvData);
        adapter.setClickListener(this);

        adapter.setOnParallaxScroll(this);

        rvData.setAdapter(adapter);

        // Handed to the overscroll adapter; it allows only right swipes, refuses moves and does
        // nothing on a swipe.
        ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.RIGHT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        IOverScrollDecor decor = new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(rvData, swipeCallback));

        decor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // Pulling down at the top grows the header by offset/headerHeight: an 83 px pull
                // on an 832 px header scales it to about 1.1.
                if(state == IOverScrollState.STATE_DRAG_START_SIDE) {
                    bOverScroll = true;

                    topView.setScaleX(1 + offset/headerHeight);
                    topView.setScaleY(1 + offset/headerHeight);
                }
                else if(state == IOverScrollState.STATE_BOUNCE_BACK) {
                    topView.setScaleX(1.0f);
                    topView.setScaleY(1.0f);

                    bOverScroll = false;

                    // Only a bounce that follows a drag past the end side moved the header, so
                    // only then is it restored to the frozen offset, once a parallax scroll has
                    // given the header.
                    if(nOverScrollState == IOverScrollState.STATE_DRAG_END_SIDE && headerView != null) {
                        translateHeader(headerOffset);
                    }
                }
                else if(state == IOverScrollState.STATE_DRAG_END_SIDE) {
                    bOverScroll = true;

                    if(headerView != null) {
                        translateHeader(Math.abs(offset) + headerOffset);
                    }
                }

                // Stored after the branches, so on the next call it still holds the state that
                // came before that call.
                nOverScrollState = state;
            }
        });

        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager)rvData.getLayoutManager();

                // The icon points up at the last item and down at the first, and is left as is in
                // between.
                if(layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    imgScrollMarker.setImageDrawable(getResources().getDrawable(R.drawable.icon_scroll_up));
                } else if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    imgScrollMarker.setImageDrawable(getResources().getDrawable(R.drawable.icon_scroll_down));
                }
            }
        });

        // Starting look: toolbar opaque, header hidden and a black background that loadData
        // animates from.
        relativeToolbar.setAlpha(1);
        relativeHeader.setAlpha(0);

        relativeColor.setBackgroundColor(Color.BLACK);
    }

    /**
     * Recomputes the parallax layout from an offset alone, the way onParallaxScroll does from the
     * library's values, so overscroll can move the header.
     */
    private void translateHeader(float offset) {
        // The offset scaled by the adapter's scroll multiplier
        float scaledOffset = offset * adapter.getScrollMultiplier();

        int newTop = headerView.getTop();
        // The header top only moves while the offset is under the header height; past that it
        // stays at headerView.getTop().
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (offset < headerView.getHeight()) {
                newTop -= scaledOffset;
            }
        }

        // Fraction of the header scrolled away, capped at 1, and forced to 1 when position 0 has
        // no view holder. With an offset of 416 on an 832 px header, the multiplier cancels and
        // the fraction is 0.5.
        float translation = rvData.findViewHolderForAdapterPosition(0) !=null? Math.min(1, scaledOffset / (headerView.getHeight() * adapter.getScrollMultiplier())):1;

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        rlp.setMargins(0, newTop, 0, 0);
        rlp.height = screenHeight;
        imgBackground.setLayoutParams(rlp);

        RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) linearBottom.getLayoutParams();
        paramsBottom.height = Math.abs(newTop);

        // The cross-fade only changes while the header is at least partly on screen, leaving the
        // last alphas once it has passed.
        if(Math.abs(newTop) < headerView.getHeight()) {
            topView.setAlpha(1 - translation);

            relativeToolbar.setAlpha(1 - translation);
            relativeHeader.setAlpha(translation);
        }
    }

    /**
     * Needs the views from initData and a non-null pOrganization and pTopic.
     */
    private void loadData() {
        String strLogoUrl = pOrganization.logo_url;

        txtTopicTitle.setText(pTopic.topic_name);

        // The logo is decoded to a bitmap and transcoded to a PaletteBitmap so its color palette
        // comes with the image.
        Glide.with(this)
                .load(strLogoUrl)
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(this), PaletteBitmap.class)
                .fitCenter()
                .placeholder(null)
                .error(null)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageViewTarget<PaletteBitmap>(imgTopic) {
                    @Override
                    protected void setResource(PaletteBitmap resource) {
                        view.setImageBitmap(resource.bitmap);

                        Palette palette = resource.palette;

                        int startColor = Color.BLACK;
                        // Falls back to topic_default_color when the palette has no vibrant
                        // swatch.
                        int toColor = palette.getVibrantColor(ContextCompat.getColor(QuestionActivity.this, R.color.topic_default_color));

                        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(relativeColor, "backgroundColor",
                                new ArgbEvaluator(),
                                startColor,
                                toColor);
                        backgroundColorAnimator.setDuration(1000);
                        backgroundColorAnimator.start();
                    }
                });

        // Set without waiting for the image, so the next layout after the notify below decides the
        // scroll marker.
        bLoadDataCompleted = true;

        checkAllCompleted();
    }

    /**
     * With no questions it only refreshes the list. Otherwise, if any question has a stored
     * response with a non-empty question_id, one empty QuestionInfo is appended unless the last
     * item already has an empty question_id, so repeated calls add at most one.
     */
    private void checkAllCompleted() {

        if(pDataSource.size() == 0) {
            adapter.notifyDataSetChanged();
            return;
        }

        boolean bRecorded = false;

        for(int i = 0; i < pDataSource.size(); i++) {
            // The response is dereferenced here, so each question's response must be non-null; the
            // empty trailing item is skipped by the first test before its response is read.
            if(!pDataSource.get(i).question_id.isEmpty() && !pDataSource.get(i).response.question_id.isEmpty()) {
                bRecorded = true;
                break;
            }
        }

        if(bRecorded) {
            if(pDataSource.size() > 0 && pDataSource.get(pDataSource.size() - 1).question_id.isEmpty()) {

            } else {
                pDataSource.add(new QuestionInfo());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Rereads each stored response, skipping the empty trailing item, then rebuilds the list
     * through checkAllCompleted.
     */
    private void reloadResponse() {
        for(int i = 0; i < pDataSource.size(); i++) {
            if(!pDataSource.get(i).question_id.isEmpty())
                pDataSource.get(i).response = GlobalVars.g_dbManager.getResponse(pDataSource.get(i).question_id);
        }

        checkAllCompleted();
    }

    @Override
    public void onClick(View v) {
        if(v == imgBack) {
            finish();
        }
    }

    /**
     * Records the header view for translateHeader; the offset is not saved during an overscroll,
     * so a bounce back restores the pre-drag position.
     */
    @Override
    public void onParallaxScroll(float percentage, float offset, View parallax) {
        headerView = parallax;

        if(!bOverScroll)
            headerOffset = offset;

        int yPos = parallax.getTop();

        if(Math.abs(yPos) < parallax.getHeight()) {
            topView.setAlpha(1-percentage);

            relativeToolbar.setAlpha(1-percentage);
            relativeHeader.setAlpha(percentage);
        }

        Log.i("Parallax-> ", String.format("Percentage:%f, Offset:%f, yPos:%d", percentage, offset, yPos));

        // The background image's top follows the header's top, and the bottom panel's height grows
        // with the distance scrolled.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        rlp.setMargins(0, yPos, 0, 0);
        rlp.height = screenHeight;
        imgBackground.setLayoutParams(rlp);

        RelativeLayout.LayoutParams paramsBottom = (RelativeLayout.LayoutParams) linearBottom.getLayoutParams();
        paramsBottom.height = Math.abs(yPos);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing FirstActivity in the task is brought forward and
     * the activities above it are closed.
     */
    @Override
    public void onClickFinished() {
        Intent intent = new Intent(this, FirstActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Passes the stored response of the tapped item to the share screen.
     */
    @Override
    public void onClickShare(int nPosition) {
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("response", pDataSource.get(nPosition).response);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the camera screen for the tapped question.
     */
    @Override
    public void onClickTellMyStory(int nPosition) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("question", pDataSource.get(nPosition));
        startActivity(intent);
    }

    /**
     * Opens the camera screen for the tapped question, the same as onClickTellMyStory.
     */
    @Override
    public void onClickTellAnotherStory(int nPosition) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("question", pDataSource.get(nPosition));
        startActivity(intent);
    }

    /**
     * Also runs right after onCreate, before the server replies, when the list is still empty and
     * only a refresh happens.
     */
    @Override
    protected void onResume() {
        super.onResume();

        reloadResponse();
    }

}
