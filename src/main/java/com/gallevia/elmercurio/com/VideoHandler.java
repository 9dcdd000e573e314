/*
 * Shows a loading dialog and points the layout's VideoView at MainActivity.videoURL. Playback
 * starts once the player reports it is prepared. On completion, playback stops and the activity
 * closes with no animation. On error, the dialog is hidden and a toast is shown.
 */
package com.gallevia.elmercurio.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Plays the video from MainActivity.videoURL in a separate activity.
 */
public class VideoHandler extends Activity {

    VideoView mVideoView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        // Indeterminate loading dialog. It is dismissed in onPrepared, onError or onDestroy.
        progressDialog = ProgressDialog.show(VideoHandler.this, "", getString(R.string.video_txt), true);

        mVideoView = (VideoView) findViewById(R.id.videoview);

        MediaController mediaController = new MediaController(this);

        // The URL is read once here, so changing MainActivity.videoURL later does not affect this
        // screen.
        String video = MainActivity.videoURL;

        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoPath(video);


        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                mVideoView.start();
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both the player and the view are stopped before finishing, so no audio continues
                // after the activity closes.
                mp.stop();
                mVideoView.stopPlayback();
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                Toast.makeText(getBaseContext(), getString(R.string.video_txt_error), Toast.LENGTH_LONG).show();
                // Returning false leaves the error unhandled, so VideoView's own error handling
                // still runs after the toast.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it closes before the
        // video is prepared. Calling dismiss on a dialog that is no longer showing does nothing.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
