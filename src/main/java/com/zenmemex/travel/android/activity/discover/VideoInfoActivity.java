/*
 * Plays one video, whose address comes from the "url" Intent extra, in a VideoView with standard
 * playback controls. Playback starts as soon as the screen is set up.
 */
package com.zenmemex.travel.android.activity.discover;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.utils.AppUtils;

public class VideoInfoActivity extends DetailActivity {
    private VideoView videoView;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_video);
        videoUrl = getIntent().getStringExtra("url");
        init();
    }

    private void init() {
        setTitle("发现精彩");
        videoView = (VideoView) findViewById(R.id.videoView);
        // The extra is passed through AppUtils.toHttpUrl before it is parsed into a Uri.
        Uri uri = Uri.parse(AppUtils.toHttpUrl(videoUrl));
        // Attaches the standard play, pause and seek controls to the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setVideoURI(uri);
        // Starts playback right after the URI is set, without waiting for a prepared callback.
        videoView.start();
    }

    /**
     * Completion callback; its body is empty, so nothing happens when playback ends.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    }
}
