/*
 * Hosts the opening flow. A looping background video plays on a SurfaceView behind a container
 * that swaps splash, welcome and choose-impact fragments by index. loadFragment records the index,
 * and onSaveInstanceState saves it so the same screen comes back after recreation. On a fresh
 * launch, checkDynamic reads a Firebase dynamic link from the launch intent, stores its type and
 * id in preferences and calls procDynamic. procDynamic opens TopicActivity only once an email is
 * known, and ChooseImpactFragment calls it again later for a link that arrived earlier. The video
 * player follows the surface and activity lifecycle.
 */
package com.torsano.yj.storyteller.activies.first;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.activies.BaseActivity;
import com.torsano.yj.storyteller.activies.topic.TopicActivity;
import com.torsano.yj.storyteller.database.PrefHelper;
import com.torsano.yj.storyteller.model.GlobalVars;

public class FirstActivity extends BaseActivity implements SurfaceHolder.Callback
{
    /**
     * Created empty in initPlayer, then replaced in surfaceCreated by a prepared player. The
     * lifecycle methods act on whichever player is current.
     */
    private MediaPlayer mMediaPlayer = null;
    private FragmentManager mFragmentManager;
    private Uri mVideoUri;
    SurfaceView mSurfaceView = null ;
    /**
     * Index of the screen last loaded: 0 splash, 1 welcome, 2 choose impact. It is saved and
     * restored under the key nCurrentFragment.
     */
    int nCurrentFragment = 0 ;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("nCurrentFragment", nCurrentFragment);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before initPlayer, which looks up R.id.surface in this layout, and before
        // loadFragment, which needs first_container.
        setContentView(R.layout.activity_first);
        mFragmentManager = getSupportFragmentManager();

        initPlayer() ;
        // A fresh launch starts at the splash. On recreation, onCreate loads the fragment that
        // was shown.
        if(savedInstanceState == null)
            loadFragment(0) ;
        else
            loadFragment(savedInstanceState.getInt("nCurrentFragment")) ;

        // Runs on a fresh create only, so a recreation does not handle the launch intent's link
        // again.
        if(savedInstanceState == null)
            checkDynamic() ;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(mMediaPlayer != null)
            mMediaPlayer.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(mMediaPlayer != null)
            mMediaPlayer.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing keeps the position, so onResume continues from there. If the surface is
        // recreated instead, surfaceCreated builds a new player that starts from the beginning.
        if(mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    /**
     * Any index other than 0, 1 or 2 is recorded but loads nothing, so the current screen stays.
     * Each load replaces the fragment in first_container without adding to the back stack, so only
     * one screen is present.
     */
    public void loadFragment(int nIndex) {
        nCurrentFragment = nIndex ;
        if(nIndex == 0) {
            SplashFragment newFragment = new SplashFragment();
            FragmentTransaction ftrans = mFragmentManager.beginTransaction();
            // An enter value of 0 makes the splash appear without animation. slide_out_left
            // animates out whatever fragment it replaces.
            ftrans.setCustomAnimations(0, R.anim.slide_out_left, 0, 0);
            ftrans.replace(R.id.first_container, newFragment);
            ftrans.commit();
        }else if(nIndex == 1){
            WelcomeFragment newFragment = new WelcomeFragment();
            FragmentTransaction ftrans = mFragmentManager.beginTransaction();
            // The new screen slides in while the old one slides out. The pop animations are 0
            // because nothing is pushed to the back stack.
            ftrans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, 0, 0);
            ftrans.replace(R.id.first_container, newFragment);
            ftrans.commit();
        }else if(nIndex == 2){
            ChooseImpactFragment newFragment = new ChooseImpactFragment();
            FragmentTransaction ftrans = mFragmentManager.beginTransaction();
            ftrans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, 0, 0);
            ftrans.replace(R.id.first_container, newFragment);
            ftrans.commit();
        }
    }

    private void initPlayer()
    {
        mMediaPlayer = new MediaPlayer();
        mSurfaceView = findViewById(R.id.surface);
        mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        mSurfaceView.getHolder().lockCanvas();
        mSurfaceView.getHolder().addCallback(this);

        // Scale the 1920x1080 video to the screen height and center it horizontally
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;
        // The surface width for a 16:9 frame at full screen height. Example: on a 1080x2340
        // screen, 2340 * 1920 / 1080 = 4160.
        int videoWidth = screenHeight * 1920 / 1080;
        // Negative half of the overflow on each side, so the wider surface extends past both
        // screen edges equally. Example: (4160 - 1080) / 2 = 1540, giving margins of -1540 on the
        // left and right.
        int marginOffset = (videoWidth - screenWidth) / 2 * -1;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginOffset, 0, marginOffset, 0);

        mSurfaceView.setLayoutParams(lp);

        // Fixes the buffer at width videoWidth and height screenHeight, keeping the 16:9 aspect.
        mSurfaceView.getHolder().setFixedSize(videoWidth, screenHeight);
        // A raw-resource URI that MediaPlayer.create resolves in surfaceCreated.
        mVideoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.back_short);
    }

    /**
     * Acts only when a link flag is set and an email has been entered. Otherwise the flag stays
     * set for a later call. Once it acts, the flag is cleared whatever the mode, so a saved link
     * opens TopicActivity at most once. An unknown mode clears the flag without starting anything.
     * The ids not taken from the link are passed as fixed values.
     */
    public void procDynamic(){
        if(PrefHelper.getPrefValueBoolean("dynamicLink") && !TextUtils.isEmpty(GlobalVars.email)) {
            String mode = PrefHelper.getPrefValue("dynamicLinkType");
            String id = PrefHelper.getPrefValue("dynamicLinkId");
            if (mode.equals("nonprofit")) {
                Intent intent = new Intent(FirstActivity.this, TopicActivity.class);
                intent.putExtra("org_id", id);
                intent.putExtra("cause_id", "0");
                intent.putExtra("country_id", "0");
                startActivity(intent);
            } else if (mode.equals("cause")) {
                Intent intent = new Intent(FirstActivity.this, TopicActivity.class);
                intent.putExtra("org_id", "153449");
                intent.putExtra("cause_id", id);
                intent.putExtra("country_id", "0");
                startActivity(intent);
            } else if (mode.equals("country")) {
                Intent intent = new Intent(FirstActivity.this, TopicActivity.class);
                intent.putExtra("org_id", "153449");
                intent.putExtra("cause_id", "0");
                intent.putExtra("country_id", id);
                startActivity(intent);
            }
            PrefHelper.setPrefValueBoolean("dynamicLink", false);
        }
    }

    private void checkDynamic(){
        // The lookup is asynchronous. Both listeners are registered with this activity, so the
        // Tasks API removes them if the activity stops first.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        boolean bSuccess = false ;
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // Matching is by substring of the whole link, and the id is its last
                            // path segment. Example: a link ending in /storyteller/cause/42 stores
                            // the type cause and the id 42.
                            if(deepLink.toString().contains("/storyteller/nonprofit/")){
                                String id = deepLink.getLastPathSegment();
                                Log.d("DeepLinkLog", "FirebaseDynamicLinks:"+id);
                                PrefHelper.setPrefValueBoolean("dynamicLink", true);
                                PrefHelper.setPrefValue("dynamicLinkType", "nonprofit");
                                PrefHelper.setPrefValue("dynamicLinkId", id);
                                // If no email is set yet, procDynamic leaves the flag true, so
                                // ChooseImpactFragment can open the topic later.
                                procDynamic() ;

                                bSuccess = true ;
                            }else if(deepLink.toString().contains("/storyteller/cause/")){
                                String id = deepLink.getLastPathSegment();
                                Log.d("DeepLinkLog", "FirebaseDynamicLinks:"+id);
                                PrefHelper.setPrefValueBoolean("dynamicLink", true);
                                PrefHelper.setPrefValue("dynamicLinkType", "cause");
                                PrefHelper.setPrefValue("dynamicLinkId", id);
                                procDynamic() ;

                                bSuccess = true ;
                            }else if(deepLink.toString().contains("/storyteller/country/")){
                                String id = deepLink.getLastPathSegment();
                                Log.d("DeepLinkLog", "FirebaseDynamicLinks:"+id);
                                PrefHelper.setPrefValueBoolean("dynamicLink", true);
                                PrefHelper.setPrefValue("dynamicLinkType", "country");
                                PrefHelper.setPrefValue("dynamicLinkId", id);
                                procDynamic() ;

                                bSuccess = true ;
                            }

                        }
                        // No link, or a link matching none of the three paths, clears any flag
                        // left from an earlier run, so a stale link is not replayed.
                        if(bSuccess == false)
                            PrefHelper.setPrefValueBoolean("dynamicLink", false);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("DeepLinkLog", "FirebaseDynamicLinks:onFailure");
                        PrefHelper.setPrefValueBoolean("dynamicLink", false);
                    }
                });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if(mVideoUri != null)
        {
            // Runs each time the surface is created and replaces the player from initPlayer, or
            // the one of the previous surface, with one already prepared and bound to this holder.
            if(mMediaPlayer != null)
                mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(getApplicationContext(), mVideoUri, holder);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }
}
