/*
 * Shows the topics of one organization as a list under a parallax header whose logo, title and
 * colour come from that organization. onCreate binds the views and builds the list through
 * initData, takes the three ids from saved state or the launching intent, then requests the data.
 * A successful reply fills pDataSource and calls loadData, which loads the logo, fades the colour
 * band to a colour taken from the logo, and refreshes the list. The parallax callback and the
 * overscroll listener share headerView, headerOffset and bOverScroll to keep the background, the
 * bottom block and the toolbar/header fade in step. Tapping a topic opens QuestionActivity.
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
import com.torsano.yj.storyteller.adapter.TopicRecyclerViewAdapter;
import com.torsano.yj.storyteller.glide.PaletteBitmap;
import com.torsano.yj.storyteller.glide.PaletteBitmapTranscoder;
import com.torsano.yj.storyteller.model.OrganizationInfo;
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

public class TopicActivity extends BaseActivity implements ParallaxRecyclerAdapter.OnParallaxScroll, TopicRecyclerViewAdapter.ItemClickListener, View.OnClickListener {
    RecyclerView rvData;
    ImageView imgBack;
    ImageView imgBackground;
    ImageView imgTopic;
    ImageView imgScrollMarker;
    TextView txtTopicTitle;
    RelativeLayout topView;
    LinearLayout linearBottom;
    RelativeLayout relativeColor;
    RelativeLayout relativeHeader;
    RelativeLayout relativeToolbar;
    TopicRecyclerViewAdapter adapter;
    /**
     * Height of the display in pixels, used for the header size and as the fixed height of
     * imgBackground.
     */
    int screenHeight;
    int headerHeight;
    /**
     * Last parallax offset reported while no overscroll drag was active; an end-side drag adds its
     * own offset to this value.
     */
    float headerOffset;
    /**
     * Stays null until the first onParallaxScroll call, so the overscroll listener checks it
     * before calling translateHeader.
     */
    View headerView;
    /**
     * Last state passed to the overscroll listener, so that on bounce-back it can tell whether the
     * drag that just ended was at the end side.
     */
    int nOverScrollState = 0;
    /**
     * True during an overscroll drag so onParallaxScroll does not overwrite headerOffset with
     * offsets caused by the drag.
     */
    boolean bOverScroll = false;
    /**
     * Set by loadData and consumed by the next layout pass, so the scroll marker is updated once
     * per load.
     */
    boolean bLoadDataCompleted = false;

    ArrayList<TopicInfo> pDataSource = new ArrayList<>();
    OrganizationInfo pOrganization;
    String org_id = "", cause_id = "", country_id = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These ids are read back in onCreate, so a recreated activity requests the same list
        // again.
        outState.putString("org_id", org_id);
        outState.putString("cause_id", cause_id);
        outState.putString("country_id", country_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        imgBack = findViewById(R.id.imgBack);
        imgScrollMarker = findViewById(R.id.imgScrollMarker);
        imgBackground = findViewById(R.id.imgBackground);
        linearBottom = findViewById(R.id.linearBottom);
        relativeColor = findViewById(R.id.relativeColor);
        relativeHeader = findViewById(R.id.relativeHeader);
        relativeToolbar = findViewById(R.id.relativeToolbar);
        rvData = findViewById(R.id.rvData);

        imgBack.setOnClickListener(this);

        // initData runs before the ids are read; the ids are needed only by
        // getOrganizationTopicList, which comes last.
        bLoadDataCompleted = false;
        initData();

        if (savedInstanceState == null) {
            org_id = getIntent().getStringExtra("org_id");
            cause_id = getIntent().getStringExtra("cause_id");
            country_id = getIntent().getStringExtra("country_id");
        } else {
            org_id = savedInstanceState.getString("org_id");
            cause_id = savedInstanceState.getString("cause_id");
            country_id = savedInstanceState.getString("country_id");
        }

        getOrganizationTopicList();
    }

    private void getOrganizationTopicList() {
        showProgress();

        // The list is rebuilt from scratch: position 0 always holds a blank TopicInfo, and the
        // server topics follow it.
        pDataSource.clear();
        TopicInfo spaceItem = new TopicInfo();
        pDataSource.add(spaceItem);

        // init registers the reply listener on the shared helper, so it has to come before the
        // request call.
        HttpRequestHelper request = HttpRequestHelper.getInstance();
        request.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                try {
                    hideProgress();
                    String retcode = response.getString("retcode");
                    String retmsg = response.getString("retmsg");
                    if (retcode.equals("ERR_NONE")) {
                        // Each organization entry overwrites pOrganization, so when the array has
                        // several entries the last one is used.
                        JSONArray jsonOrganization = response.getJSONObject("retdata").getJSONArray("organization");
                        for(int i = 0;i<jsonOrganization.length();i++){
                            JSONObject data = jsonOrganization.getJSONObject(i);
                            pOrganization = OrganizationInfo.decodeFromJSON(data);
                        }

                        JSONArray jsonTopics = response.getJSONObject("retdata").getJSONArray("topics");
                        for(int i = 0;i<jsonTopics.length();i++){
                            JSONObject data = jsonTopics.getJSONObject(i);
                            TopicInfo pTopicInfo = TopicInfo.decodeFromJSON(data);
                            pDataSource.add(pTopicInfo);
                        }
                        // loadData runs only for ERR_NONE. Any other code shows retmsg, and a
                        // parse exception is printed and the list shows what was read.
                        loadData();
                    } else {
                        Toast.makeText(TopicActivity.this, retmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int statusCode) {
                return true;
            }
        }, true);

        request.getOrganizationTopicList(org_id, cause_id, country_id);
    }

    private void initData() {
        // set up the RecyclerView
        adapter = new TopicRecyclerViewAdapter(this, pDataSource);

        // Once the first layout after a load completes, hides the marker when the last item is
        // already fully visible and shows it otherwise.
        final LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(final RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (bLoadDataCompleted) {
                    bLoadDataCompleted = false;
                    if(findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        imgScrollMarker.setVisibility(View.GONE);
                    } else {
                        imgScrollMarker.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        rvData.setLayoutManager(llm);
        View view = getLayoutInflater().inflate(R.layout.topic_header, rvData, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        Rect frame = new Rect();
        // The top of the visible display frame is used as the status bar height.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // 45% of the height below the status bar, rounded to the nearest pixel: a 1920 px screen
        // with an 80 px bar gives 1840 * 0.45 = 828, plus 0.5 is 828.5, stored as 828.
        headerHeight = (int)((screenHeight - statusBarHeight) * 0.45 + 0.5);
        RelativeLayout frameParent = view.findViewById(R.id.relativeContainer);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameParent.getLayoutParams();
        params.height = headerHeight;

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)linearBottom.getLayoutParams();
        // Same 45% share but truncated rather than rounded, so it can be one pixel less than
        // headerHeight; for 1842 px this gives 828 against 829.
        bottomParams.height = (int)((screenHeight - statusBarHeight) * 0.45);
        topView = view.findViewById(R.id.relativeContainer);
        imgTopic = view.findViewById(R.id.imgTopic);
        txtTopicTitle = view.findViewById(R.id.txtTopicTitle);
        adapter.setParallaxHeader(view, rvData);
        adapter.setClickListener(this);
        adapter.setOnParallaxScroll(this);

        rvData.setAdapter(adapter);

        // Allows only a rightward swipe and no dragging to reorder; onSwiped leaves the data
        // unchanged. The callback is handed to the overscroll adapter together with the
        // RecyclerView.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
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

        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(rvData, callback)).setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // Pulling down at the top scales the header up in proportion to the pull: offset
                // 83 with a 828 px header gives a scale of about 1.1.
                if (state == IOverScrollState.STATE_DRAG_START_SIDE) {
                    bOverScroll = true;
                    topView.setScaleX(offset / headerHeight + 1.0f);
                    topView.setScaleY(offset / headerHeight + 1.0f);
                } else if (state == IOverScrollState.STATE_BOUNCE_BACK) {
                    topView.setScaleX(1.0f);
                    topView.setScaleY(1.0f);
                    bOverScroll = false;
                    // When bouncing back from an end-side drag, the header returns to the offset
                    // it had before the drag, once a parallax scroll has given the header.
                    if (nOverScrollState == IOverScrollState.STATE_DRAG_END_SIDE && headerView != null) {
                        translateHeader(headerOffset);
                    }
                } else if (state == IOverScrollState.STATE_DRAG_END_SIDE) {
                    bOverScroll = true;
                    if (headerView != null) {
                        // Math.abs makes the sign of the end-side offset irrelevant; the drag
                        // distance is added to the header's last resting offset.
                        translateHeader(Math.abs(offset) + headerOffset);
                    }
                }

                // Recorded after handling, so during the bounce-back branch this still holds the
                // previous state.
                nOverScrollState = state;
            }
        });

        rvData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)rvData.getLayoutManager();
                // Shows the up arrow once the last item is fully in view and the down arrow once
                // the first is; in between the icon is left as it was.
                if(layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    imgScrollMarker.setImageDrawable(getResources().getDrawable(R.drawable.icon_scroll_up));
                } else if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    imgScrollMarker.setImageDrawable(getResources().getDrawable(R.drawable.icon_scroll_down));
                }
            }
        });

        // Starting state: toolbar opaque, header bar hidden, colour band black, which is also
        // where the logo colour animation in loadData begins.
        relativeToolbar.setAlpha(1.0f);
        relativeHeader.setAlpha(0.0f);
        relativeColor.setBackgroundColor(Color.BLACK);
    }

    /**
     * Repeats the layout work of onParallaxScroll for an offset supplied by the overscroll
     * listener, deriving the header top from the offset instead of taking a new one from the
     * adapter.
     */
    private void translateHeader(float offset) {
        // The offset is scaled by the adapter's scroll multiplier. With a header of 830 px and a
        // multiplier of 0.5, the travel is 415, so offset = 200 gives scaledOffset = 100 and
        // translation ≈ 0.24.
        float scaledOffset = offset * adapter.getScrollMultiplier();
        int myTitleTranslationY = headerView.getTop();
        // Below Honeycomb the header top is used unchanged; on newer versions the scaled offset is
        // subtracted only while the raw offset is smaller than the header height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // no-op
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (offset < headerView.getHeight()) {
                myTitleTranslationY -= scaledOffset;
            }
        } else {
            if (offset < headerView.getHeight()) {
                myTitleTranslationY = (int) (myTitleTranslationY - scaledOffset);
            }
        }

        // Stays fully faded (1.0) when the holder at adapter position 0 is not attached, and is
        // capped at 1.0 when the offset goes past the travel.
        float translation = 1.0f;

        RecyclerView.ViewHolder viewHolder = rvData.findViewHolderForAdapterPosition(0);
        if (viewHolder != null) {
            float travel = (float) headerView.getHeight() * adapter.getScrollMultiplier();
            translation = Math.min(1.0f, scaledOffset / travel);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgBackground.getLayoutParams();
        // The background follows the header top, which is negative once scrolled up, while keeping
        // the full screen height.
        params.setMargins(0, myTitleTranslationY, 0, 0);
        params.height = screenHeight;
        imgBackground.setLayoutParams(params);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)linearBottom.getLayoutParams();
        bottomParams.height = Math.abs(myTitleTranslationY);

        // The fade is only updated while the header is still at least partly on screen.
        if(Math.abs(myTitleTranslationY) < headerView.getHeight()) {
            topView.setAlpha(1 - translation);
            relativeToolbar.setAlpha(1 - translation);
            relativeHeader.setAlpha(translation);
        }
    }

    private void loadData() {
        // Uses the organization decoded last in onSuccessResponse.
        String sLogoImageURL = pOrganization.logo_url;
        txtTopicTitle.setText(pOrganization.org_name);

        Glide.with(this)
                .load(sLogoImageURL)
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(this), PaletteBitmap.class)
                .fitCenter()
                .placeholder(null)
                .error(null)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ImageViewTarget<PaletteBitmap>(imgTopic) {
                    @Override protected void setResource(PaletteBitmap resource) {
                        // The palette is computed together with the bitmap by the transcoder, so
                        // the colour is available as soon as the image is set.
                        view.setImageBitmap(resource.bitmap);

                        int cStart = Color.BLACK;
                        Palette palette = resource.palette;
                        int cDefault = ContextCompat.getColor(TopicActivity.this, R.color.topic_default_color);
                        // Falls back to topic_default_color when the logo has no vibrant swatch.
                        int cEnd = palette.getVibrantColor(cDefault);

                        // Animates relativeColor from black to the logo colour over one second.
                        ObjectAnimator colorAnim = ObjectAnimator.ofObject(relativeColor, "backgroundColor",
                                new ArgbEvaluator(), cStart, cEnd);
                        colorAnim.setDuration(1000);
                        colorAnim.start();
                    }
                });

        // Set before the adapter refresh so the layout pass that refresh triggers sees it and
        // updates the scroll marker.
        bLoadDataCompleted = true;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The back image is the only view this listener is registered on.
        if (view == imgBack) {
            finish();
        }
    }

    @Override
    public void onParallaxScroll(float percentage, float offset, View parallax) {
        // Kept for the overscroll listener, which cannot call translateHeader before this view is
        // known.
        headerView = parallax;
        if (!bOverScroll) {
            headerOffset = offset;
        }
        int myTitleTranslationY = headerView.getTop();

        // Cross-fades by scroll percentage: at 0.3 the header content and toolbar are at 0.7 alpha
        // and the header bar at 0.3; once the header top has scrolled a full header height out of
        // view, the alphas stay as they were.
        if(Math.abs(myTitleTranslationY) < headerView.getHeight()) {
            topView.setAlpha(1 - percentage);
            relativeToolbar.setAlpha(1 - percentage);
            relativeHeader.setAlpha(percentage);
        }

        Log.i("Parallax-> ", String.format("Percentage:%f, Offset:%f, yPos:%d", percentage, offset, myTitleTranslationY));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgBackground.getLayoutParams();
        params.setMargins(0, myTitleTranslationY, 0, 0);
        params.height = screenHeight;
        imgBackground.setLayoutParams(params);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)linearBottom.getLayoutParams();
        // The bottom block's height equals how far the header has moved up, so it grows from 0 as
        // the list is scrolled.
        bottomParams.height = Math.abs(myTitleTranslationY);
    }

    @Override
    public void onItemClick(int nPosition) {
        // nPosition indexes pDataSource directly, and only a topic with a non-empty topic_id opens
        // QuestionActivity.
        if(!pDataSource.get(nPosition).topic_id.isEmpty()) {
            Intent intent = new Intent(this, QuestionActivity.class);
            // Passing these objects as extras means TopicInfo and OrganizationInfo implement
            // Serializable or Parcelable.
            intent.putExtra("topic", pDataSource.get(nPosition));
            intent.putExtra("organization", pOrganization);
            startActivity(intent);
        }
    }
}
