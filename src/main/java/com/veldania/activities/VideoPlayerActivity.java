/*
 * Plays the video URL from the "video" extra in a VideoView with its own play/pause button,
 * one-second skip buttons and a progress bar. When the player is prepared, the bar's maximum is
 * set to the duration in milliseconds and startPause starts playback, which posts mUpdateSeekbar;
 * that runnable re-posts itself every 100 ms to copy the playback position into the bar until
 * onDestroy removes it. When the show_thumbnail extra is true, a background image covers the view
 * before playback and after completion and is cleared on play or pause. On API 17 and above,
 * buffering events show and hide a loading indicator.
 */
package com.veldania.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.veldania.R;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Utils;

public class VideoPlayerActivity extends VeldaniaBaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ImageButton ibPlayPause;
    private ProgressBar seekProgressBar,loadingProgressBar;
    /**
     * Drives the mUpdateSeekbar polling loop; onDestroy removes its callbacks and nulls it.
     */
    private Handler mSeekbarUpdateHandler;
    // default is false
    private boolean showThumbnail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_video_player);
        setToolBar("Video");
        showThumbnail = getIntent().getBooleanExtra("show_thumbnail",false);
        videoView = (VideoView) findViewById(R.id.videoView);
        seekProgressBar = (ProgressBar) findViewById(R.id.mediacontroller_progress);
        loadingProgressBar= (ProgressBar) findViewById(R.id.progressbar);
        mSeekbarUpdateHandler = new Handler();

        ibPlayPause = (ImageButton) findViewById(R.id.pause);
        findViewById(R.id.ffwd).setOnClickListener(this);
        findViewById(R.id.rew).setOnClickListener(this);
        ibPlayPause.setOnClickListener(this);
        configureVideoView();
    }

    private void configureVideoView() {
        String videoURL = getIntent().getStringExtra("video");

        // Dragging is supported only when the layout's bar is really a SeekBar; a plain
        // ProgressBar just displays progress.
        if (Utils.objectValidator(seekProgressBar) && seekProgressBar instanceof SeekBar) {
            ((SeekBar) seekProgressBar).setOnSeekBarChangeListener(mSeekListener);

        }
        setVideoThumbnail(DATA_TYPES.SET_THUMBAIL);

        // Show or hide the loading indicator on buffering and rendering start callbacks
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(getMediaInfo());
        }

        videoView.setVideoURI(Uri.parse(videoURL));

        videoView.requestFocus();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds, restores the thumbnail and shows the play icon, so the next tap on the
                // button replays from the start.
                videoView.seekTo(0);
                setVideoThumbnail(DATA_TYPES.SET_THUMBAIL);
                ibPlayPause.setImageResource(android.R.drawable.ic_media_play);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is in milliseconds, the same unit that mUpdateSeekbar and the seek
                // listener use for progress.
                seekProgressBar.setMax(mediaPlayer.getDuration());
                startPause();
            }
        });

    }

    /**
     * Argument values for setVideoThumbnail; any other value changes nothing.
     */
    private interface DATA_TYPES {
        int SET_THUMBAIL = 1;
        int REMOVE_THUMBNAIL = 2;
    }

    /**
     * Sets video thumb
     */
    private void setVideoThumbnail(int value) {
        // Without the show_thumbnail extra, the view's background is never touched.
        if (!showThumbnail) return;

        if (value == DATA_TYPES.SET_THUMBAIL) {
            videoView.setBackgroundResource(R.drawable.ezonow_video_thumbnail);
        } else if (value == DATA_TYPES.REMOVE_THUMBNAIL) {
            videoView.setBackground(null);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rew:
                startReverse();
                break;

            case R.id.pause:
                startPause();
                break;

            case R.id.ffwd:
                startForward();
                break;
        }
    }

    private void startPause() {
        if (Utils.objectValidator(videoView)) {
            // The thumbnail is cleared on both play and pause, since either means the user has
            // started watching.
            setVideoThumbnail(DATA_TYPES.REMOVE_THUMBNAIL);
            if (videoView.isPlaying()) {
                ibPlayPause.setImageResource(android.R.drawable.ic_media_play);
                videoView.pause();
            } else {
                ibPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                videoView.start();
                // Posting with no delay syncs the bar at once, and the runnable then repeats
                // itself every 100 ms.
                mSeekbarUpdateHandler.postDelayed(mUpdateSeekbar, 0);
            }
        }
    }

    /**
     * Reverses video duration by 1 sec
     */
    private void startReverse() {
        if (Utils.objectValidator(videoView)) {
            // The value is a position in milliseconds; for example, at 600 ms it becomes -400, so
            // playback seeks to 0 instead.
            int percentage = videoView.getCurrentPosition() - 1000;
            if (percentage > 0) {
                videoView.seekTo(percentage);
            } else {
                videoView.seekTo(0);
            }
        }

    }

    /**
     * Forwards video duration by 1 sec
     */
    private void startForward() {
        if (Utils.objectValidator(videoView)) {
            // For example, at 9500 ms of a 10000 ms video it becomes 10500, which is not below the
            // duration, so playback seeks to 10000.
            int percentage = videoView.getCurrentPosition() + 1000;
            if (percentage < videoView.getDuration()) {
                videoView.seekTo(percentage);
            } else {
                videoView.seekTo(videoView.getDuration());
            }
        }

    }

    /**
     * Only user drags are recorded, and onStartTrackingTouch seeds the value with the current
     * progress, so a touch without movement seeks back to the same spot.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last user-chosen position so the seek happens once, on release, rather than
        // on every drag step.
        int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                this.progress = progress;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(progress);
        }
    };

    /**
     * Each run reschedules itself, so the loop continues until onDestroy removes the callback.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        @Override
        public void run() {
            seekProgressBar.setProgress(videoView.getCurrentPosition());
            mSeekbarUpdateHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops it from touching the view and player after the
        // activity is gone.
        if (Utils.objectValidator(mSeekbarUpdateHandler)) {
            mSeekbarUpdateHandler.removeCallbacks(mUpdateSeekbar);
            mSeekbarUpdateHandler = null;
        }
    }

    /**
     * Returns true for the three events it handles so the player treats them as consumed, and
     * false for all others.
     */
    private MediaPlayer.OnInfoListener getMediaInfo() {
        return new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                       loadingProgressBar.setVisibility(View.VISIBLE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingProgressBar.setVisibility(View.GONE);
                        return true;

                    // Rendering start also hides the indicator, covering a first frame that
                    // arrives without a buffering-end event.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            loadingProgressBar.setVisibility(View.GONE);
                            return true;
                }
                return false;
            }
        };
    }
}
