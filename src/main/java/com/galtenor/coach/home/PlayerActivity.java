/*
 * Plays a video named by the "videoUrl" extra, showing the "imgUrl" preview image until the video
 * is ready. The Download engine is prepared, then fetches the video; its success callback starts
 * playback from the returned location and hides the progress view and preview. Playback loops on
 * completion, a touch toggles pause, two views close the screen, and onDestroy cancels any pending
 * download.
 */
package com.galtenor.coach.home;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galtenor.coach.R;
import com.galtenor.coach.base.BaseActivity;
import com.galtenor.coach.util.ComUtils;
import com.galtenor.coach.util.Download;
import com.galtenor.coach.util.ImageLoaderUt;
import com.galtenor.coach.util.ImageTool;

public class PlayerActivity extends BaseActivity {
    private Download download;
    private String videoUrl;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoUrl = getIntent().getStringExtra("videoUrl");
        imgUrl = getIntent().getStringExtra("imgUrl");
        initDownloadEngin();
        initView();
    }

    private void initDownloadEngin() {
        download = new Download();
        // prepare is called before download, which runs later in initView.
        download.prepare();
    }

    private void initView() {

        findViewById(R.id.tNul).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.bNul).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final VideoView videoView = (VideoView) findViewById(R.id.video);
        ImageLoaderUt.displayImage(true, (ImageView) findViewById(R.id.img), imgUrl, "", -1, new ImageLoaderUt.Process() {
            @Override
            public void process(String imageUri, View view, Bitmap loadedImage) {
                // Scales the preview to screen width while keeping its aspect: a 600x400 image on
                // a 1080-wide screen becomes 1080x720.
                int screen = ComUtils.getScree(act)[0];
                ((ImageView) view).setImageBitmap(ImageTool.zoomBitmap(loadedImage, screen, screen * loadedImage.getHeight() / loadedImage.getWidth()));
            }
        });

        download.download(videoUrl, true, new Download.AbstractDownload() {
            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                // The location passed back by the download is played directly by the VideoView.
                videoView.setVideoPath(url);
                videoView.requestFocus();
                videoView.start();
                findViewById(R.id.pg).setVisibility(View.GONE);
                findViewById(R.id.img).setVisibility(View.GONE);
            }
        });
        //设置重复播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting the player on completion makes the video loop.
                mediaPlayer.start();
            }
        });
        //控制暂停播放
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On each touch-down the video starts if paused and pauses if playing.
                        if (!videoView.isPlaying())
                            videoView.start();
                        else
                            videoView.pause();
                        break;
                }
                // Returning false tells Android the listener did not consume the event.
                return false;
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the download so its success callback does not run after the screen is gone.
        if (download != null)
            download.cancle();
    }
}
