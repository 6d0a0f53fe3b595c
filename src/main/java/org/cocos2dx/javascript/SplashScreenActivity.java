/*
 * Plays a splash video full-screen on a white background. The activity finishes itself two seconds
 * after playback starts, or at once if setup fails or playback hits an unknown or server-died
 * error. jump is the only exit and returns early when the activity is already finishing, so the
 * timer and error paths cannot finish it twice.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.VideoView;

import co.fenrevel.mtp.bubble.officialweb.R;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class SplashScreenActivity extends Activity {
    private void jump() {
        if (isFinishing()) {
            return;
        }
        finish();
        // Enter animation 0 means none; the exit uses the activity_stay animation.
        overridePendingTransition(0,R.anim.activity_stay);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            FrameLayout rootFrameLayout = new FrameLayout(this);
            rootFrameLayout.setLayoutParams(rootParams);
            rootFrameLayout.setBackgroundColor(Color.WHITE);

            VideoView videoView = new VideoView(this);
            setContentView(rootFrameLayout, rootParams);
            rootFrameLayout.addView(videoView, rootParams);
            // The android.resource URI addresses the raw video by package name and numeric
            // resource id.
            videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.splash_video));
            // Places the video surface above the window's own content.
            videoView.setZOrderOnTop(true);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback starts 100 ms in, and the 2000 ms timer counts from here, so the
                    // video is left at about the 2.1 s mark.
                    videoView.seekTo(100);
                    videoView.start();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jump();
                        }
                    }, 2000);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Other error codes do not leave, but returning true still suppresses
                    // VideoView's own error handling.
                    if((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) || (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)) {
                        jump();
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            jump();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Passes each touch to the SafeDK touch detector before normal dispatch.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }

}
