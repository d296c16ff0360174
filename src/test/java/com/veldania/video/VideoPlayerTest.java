/*
 * Opens VideoPlayerActivity with a "video" extra and checks that the URL reaches its VideoView.
 * Robolectric's VideoView never prepares media by itself, so the test drives playback by hand. It
 * registers media info for the URL with ShadowMediaPlayer, prepares a MediaPlayer itself and
 * passes that player to the activity's own OnPreparedListener. The info must be registered before
 * setDataSource, or the shadow player has nothing for that source.
 */
package com.veldania.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.veldania.R;
import com.veldania.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * A product's .mp4 video as the product page opens it ("video" extra): the player loads the URL,
 * plays once it is prepared, and its play/pause button pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsWhenPreparedAndPausesOnTap() throws Exception {
        String url = "https://cdn.store.example/videos/kestrel-k2.mp4";
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video", url))
                .setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());

        // A duration of 30000 ms and a preparation delay of 0 ms, so prepare() finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(url);
        media.prepare();
        // The listener is called directly because the shadow view never fires it.
        shadow.getOnPreparedListener().onPrepared(media);
        assertTrue("playing once prepared", video.isPlaying());

        player.findViewById(R.id.pause).performClick();
        // The click runs synchronously, so the pause shows at once without waiting.
        assertFalse("paused by the button", video.isPlaying());
    }
}
