/*
 * Shows a looping walkthrough video with timed captions that fade in and out, and decides which
 * screen comes next when the user taps begin. At creation it starts an invite lookup by IP with
 * this activity as the listener. A tap may come before or after that lookup reports back. If it
 * comes first, a loading dialog is shown and a pending flag is set, and the lookup callback then
 * launches the next screen. If it comes after, the stored result is used at once. Caption timing
 * is driven by a runnable that polls the video position while it plays and passes it, rounded down
 * to 100 ms, to updateWalkthroughText.
 */
package com.galtaren.webapp.ui.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtaren.webapp.Application;
import com.galtaren.webapp.R;
import com.galtaren.webapp.api.invite.model.Invite;
import com.galtaren.webapp.routing.RouteMaster;
import com.galtaren.webapp.routing.bundles.EmailEntryActivityBundle;
import com.galtaren.webapp.routing.bundles.IntroActivityBundle;
import com.galtaren.webapp.routing.bundles.InviteActivityBundle;
import com.galtaren.webapp.ui.dialog.DialogHelper;
import com.galtaren.webapp.util.AnalyticsHelper;
import com.galtaren.webapp.util.InviteHelper;
import com.galtaren.webapp.util.Properties;

public class IntroActivity extends BaseActivity<IntroActivityBundle> implements InviteHelper.OnInviteFoundListener {

    public static final String VIDEO_URI = "android.resource://com.galtaren.webapp/raw/walkthrough_video";

    @InjectView(R.id.video_walkthrough)
    VideoView mVideoWalkthrough;
    @InjectView(R.id.text_walkthrough_title)
    TextView mTextWalkthroughTitle;
    @InjectView(R.id.button_begin)
    Button mButtonContinue;

    /**
     * Set by either lookup callback. Until then a tap only queues the launch.
     */
    private boolean mIpCheckComplete = false;
    /**
     * Records a tap that came before the lookup finished, so the callback knows it must launch the
     * next screen itself.
     */
    private boolean mPendingNextActivity = false;
    private Invite mInvite;
    private AlphaAnimation in;
    private AlphaAnimation out;

    /**
     * Index of the last caption action taken, from 0 to 10. Each case in updateWalkthroughText
     * acts once per pass because it checks this value.
     */
    private int mWalkthroughStep = 0;
    /**
     * mCompletedPlayCount and mVideoLength, in ms, are used together with mCurrentPlaytime to
     * estimate the total time watched across restarts.
     */
    private int mCompletedPlayCount = 0;
    private int mVideoLength = 0;
    private int mCurrentPlaytime = 0;

    private MaterialDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        initUIValues();

        InviteHelper inviteHelper = new InviteHelper();
        // This activity is the InviteHelper.OnInviteFoundListener, so the result comes back
        // through onInviteFound or onInviteNotFound.
        inviteHelper.performIpCheck(this);

        ((Application) getApplication()).resetNux();

        AnalyticsHelper.getInstance().track("Authenticate: LO homescreen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause stops playback, and onResume runs initUIValues again to set the URI and
        // listeners anew, so the video prepares and starts from the beginning after the activity
        // is paused and resumed.
        mVideoWalkthrough.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUIValues();
    }

    @Override
    void initUIData() {

    }

    @Override
    void initUIValues() {
        // Each call builds fresh fade animations and a fresh poller. It runs from onCreate and
        // again from onResume.
        super.hideToolbar();
        in = new AlphaAnimation(0.0f, 1.0f);
        in.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {


            }

            public void onAnimationRepeat(Animation animation) {


            }

            public void onAnimationStart(Animation animation) {
                // The caption becomes visible when a fade-in starts, and the fade-out below hides
                // it at the end, so it stays hidden between captions.
                mTextWalkthroughTitle.setVisibility(View.VISIBLE);


            }

        });
        in.setDuration(400);

        out = new AlphaAnimation(1.0f, 0.0f);
        out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                mTextWalkthroughTitle.setVisibility(View.INVISIBLE);

            }

            public void onAnimationRepeat(Animation animation) {


            }

            public void onAnimationStart(Animation animation) {

            }

        });
        out.setDuration(400);

        // Keeps re-posting itself on the video view, about 1 ms apart, for as long as isPlaying is
        // true. Once playback stops the chain ends, so it has to be posted again after each start.
        final Runnable everyHundredMilliSeconds = new Runnable() {
            @Override
            public void run() {
                if(mVideoWalkthrough.isPlaying())
                {
                    // Truncating to a multiple of 100 lets exact case values match. For example,
                    // 4537 / 100 = 45, and 45 * 100 = 4500, which triggers the case for 4500.
                    // Repeated ticks inside the same 100 ms window are absorbed by the step
                    // checks.
                    updateWalkthroughText((mVideoWalkthrough.getCurrentPosition()/100) *100);
                    mVideoWalkthrough.postDelayed(this,1);
                }
            }
        };

        // The view is white until the delayed task below makes it transparent one second later.
        mVideoWalkthrough.setBackgroundColor(Color.WHITE);
        mVideoWalkthrough.setVideoURI(Uri.parse(VIDEO_URI));

        mVideoWalkthrough.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Restarting on completion lets the captions replay; at 400 the step is 10, not 1,
                // so the first caption fires again.
                mp.setLooping(false);

                // The poller starts only after the player is prepared and started, since it stops
                // at once if isPlaying is false.
                mVideoWalkthrough.start();
                mVideoWalkthrough.post(everyHundredMilliSeconds);

                // getDuration gives the length in ms. It is read once here and later used in
                // getVideoPlaytime.
                mVideoLength = mVideoWalkthrough.getDuration();
            }
        });
        mVideoWalkthrough.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The count of finished passes makes the watched-time estimate grow past a single
                // video length. Playback is restarted by hand here, together with a new poller.
                mCompletedPlayCount++;
                mVideoWalkthrough.start();
                mVideoWalkthrough.post(everyHundredMilliSeconds);
            }
        });
        mVideoWalkthrough.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoWalkthrough.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1000); // wait a second
    }

    @Override
    void onHandleIntentParcelable(IntroActivityBundle bundle) {

    }

    @Override
    public void createPresenters() {

    }

    @Override
    public void attachToPresenters() {

    }

    @Override
    public void detachFromPresenters() {

    }

    private int getVideoPlaytime()
    {
        // Whole seconds watched, with each term truncated separately. For example, with 2 finished
        // passes of a 19800 ms video and a current rounded position of 4500 ms: 2 * 19 + 4 = 42.
        return mCompletedPlayCount * (mVideoLength / 1000) + mCurrentPlaytime / 1000;
    }

    private void updateWalkthroughText(int playTimeMillis)
    {
        mCurrentPlaytime = playTimeMillis;

        // Maps fixed times in ms to caption actions. Each caption fades in about 400 ms after the
        // previous one fades out, so that fade ends first. Times that match no case do nothing.
        switch (playTimeMillis) {
            case 400:
                // The check keeps the caption and its animation from restarting on every tick that
                // lands in this 100 ms window.
                if (mWalkthroughStep != 1) {
                    mTextWalkthroughTitle.setText(getString(R.string.walkthrough_video_caption_timeline));
                    mTextWalkthroughTitle.startAnimation(in);
                    mWalkthroughStep = 1;
                }
                break;

            case 4500:
                if (mWalkthroughStep != 2) {
                    mTextWalkthroughTitle.startAnimation(out);
                    mWalkthroughStep = 2;
                }
                break;

            case 4900:
                if (mWalkthroughStep != 3) {
                    mTextWalkthroughTitle.setText(getString(R.string.walkthrough_video_caption_closer));
                    mTextWalkthroughTitle.startAnimation(in);
                    mWalkthroughStep = 3;
                }
                break;

            case 8000:
                if (mWalkthroughStep != 4) {
                    mTextWalkthroughTitle.startAnimation(out);
                    mWalkthroughStep = 4;
                }
                break;

            case 8400:
                if (mWalkthroughStep != 5) {
                    mTextWalkthroughTitle.setText(getString(R.string.walkthrough_video_caption_grandparents));
                    mTextWalkthroughTitle.startAnimation(in);
                    mWalkthroughStep = 5;
                }
                break;

            case 11500:
                if (mWalkthroughStep != 6) {
                    mTextWalkthroughTitle.startAnimation(out);
                    mWalkthroughStep = 6;
                }
                break;

            case 11900:
                if (mWalkthroughStep != 7) {
                    mTextWalkthroughTitle.setText(getString(R.string.walkthrough_video_caption_devices));
                    mTextWalkthroughTitle.startAnimation(in);
                    mWalkthroughStep = 7;
                }
                break;


            case 15000:
                if (mWalkthroughStep != 8) {
                    mTextWalkthroughTitle.startAnimation(out);
                    mWalkthroughStep = 8;
                }
                break;

            case 15400:
                if (mWalkthroughStep != 9) {
                    mTextWalkthroughTitle.setText(getString(R.string.walkthrough_video_caption_prints));
                    mTextWalkthroughTitle.startAnimation(in);
                    mWalkthroughStep = 9;
                }
                break;

            case 18500:
                if (mWalkthroughStep != 10) {
                    mTextWalkthroughTitle.startAnimation(out);
                    mWalkthroughStep = 10;
                }
                break;
        }
    }

    @OnClick(R.id.button_begin) void onClickButtonBegin() {
        // The watched time is read at the moment of the tap, whether or not the lookup has
        // finished.
        AnalyticsHelper.getInstance().track("Authenticate: Homescreen > Tapped to continue", new Properties().putValue("Watched video for (seconds)", getVideoPlaytime()));

        // A tap before the lookup reports back cannot choose a route yet, so it shows a loading
        // prompt with an empty message and waits.
        if (!mIpCheckComplete) {
            mLoadingDialog = DialogHelper.makeLoadingPrompt(this, "");
            mLoadingDialog.show();

            mPendingNextActivity = true;
        } else {
            launchNextActivity(mInvite);
        }
    }

    private void launchNextActivity(Invite invite) {
        // The dialog is created only when the tap came before the lookup finished, so it may be
        // null here.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        // A found invite opens the invite screen carrying that invite. Otherwise the flow goes to
        // email entry.
        if (invite != null) {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_INVITE, new InviteActivityBundle(invite));
        } else {
            RouteMaster.startActivity(this, RouteMaster.ACTIVITY_EMAIL_ENTRY, new EmailEntryActivityBundle());
        }
    }

    @Override
    public void onInviteFound(Invite invite) {
        // Both callbacks store the result first, so a later tap goes straight through the else
        // branch of onClickButtonBegin.
        mIpCheckComplete = true;
        mInvite = invite;

        // The launch happens here only if the user already tapped while waiting.
        if (mPendingNextActivity) {
            launchNextActivity(mInvite);
        }
    }

    @Override
    public void onInviteNotFound() {
        mIpCheckComplete = true;
        mInvite = null;

        if (mPendingNextActivity) {
            launchNextActivity(mInvite);
        }
    }
}
