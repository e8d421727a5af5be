/*
 * A voice clip row that plays a clip through a MediaPlayer streaming from HttpClient.toServer of
 * the stored path. Tapping the row toggles playback; while playing, a background thread samples
 * the player position about fifty times per clip and posts it through a handler to the UI thread,
 * which redraws the VoicePlayingBackground progress. mPlayState is shared by the UI thread and
 * that sampler thread: stopPlaying sets it to None, which ends the sampling loop. Completion and
 * delete both go through stopPlaying, and the delete button is hidden unless isPublish is true.
 */
package com.galletra.ui.publish;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.protocol.HttpClient;

import java.io.IOException;

public class VoicePlayLayout {
    // 正在播放或者不在播放
    public static enum PlayState {
        None, Playing
    };

    private Context mContext = null;
    private View playLayout = null;
    private ImageView playButton;
    private String mVoicePath = "";
    private MediaPlayer mPlayer = null;
    // 当前录音的时间
    private long duration;
    private VoicePlayingBackground playingBackground = null;
    // 当前是否正在播放，还是没有播放
    private PlayState mPlayState = PlayState.None;
    private boolean isPublish = false;
    /**
     * The no-argument Handler binds to the looper of the thread constructing this object; the
     * state check drops samples arriving after stopPlaying, and Math.max keeps the drawing divisor
     * at least 1, for example position 4000 ms with duration 10 fills four tenths of the bar.
     */
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPlayState != PlayState.None) {
                playingBackground.setValue(msg.arg1, Math.max(duration, 1));
            }
        }
    };

    public String getVoicePath() {
        return mVoicePath;
    }

    /**
     * Stores the path and duration under the keys voicePath and duration.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("voicePath", mVoicePath);
        outState.putLong("duration", duration);
    }

    public VoicePlayLayout(Context context, String voicePath, long duration, OnDeleteClickListener onDeleteClickListener, boolean isPublish) {
        mContext = context;
        mVoicePath = voicePath;
        // One player per row, reused across plays through reset in startPlaying.
        mPlayer = new MediaPlayer();
        this.duration = duration;
        this.onDeleteClickListener = onDeleteClickListener;
        this.isPublish = isPublish;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        playLayout = inflater.inflate(R.layout.layout_product_publish_voice_play, null);
        playingBackground = (VoicePlayingBackground) playLayout.findViewById(R.id.playing_background);
        playButton = (ImageView) playLayout.findViewById(R.id.play_image);
        ImageView deleteButton = (ImageView) playLayout.findViewById(R.id.delete_image);
        TextView timeText = (TextView) playLayout.findViewById(R.id.time_text);
        // A duration of 12 shows as 12''.
        timeText.setText(duration + "''");
        if (!isPublish) {
            deleteButton.setVisibility(View.GONE);
        }
        playLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 如果当前没有播放，则点击为开始播放，否则点击为停止播放
                if (mPlayState == PlayState.None) {
                    startPlaying();
                } else {
                    stopPlaying();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayState == PlayState.Playing) {
                    stopPlaying();
                }
                // The row view is passed out so the owner can remove it; the listener must be
                // non-null.
                onDeleteClickListener.onDelete(playLayout);
            }
        });
        // Natural end of the clip resets the bar and icon and ends the sampler loop through
        // stopPlaying.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
    }

    // 接口，当点击了删除按钮，将相应的布局视图传递下去
    public interface OnDeleteClickListener {
        public void onDelete(View playLayout);
    };

    private OnDeleteClickListener onDeleteClickListener = null;

    private void startPlaying() {
        if (mPlayState == PlayState.None) {
            try {
                // reset returns the player to idle so a new data source can be set for each play;
                // prepare blocks until the source is ready, and an IOException leaves the state at
                // None with no playback started.
                mPlayer.reset();
                mPlayer.setDataSource(HttpClient.toServer(mVoicePath));
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        mPlayState = PlayState.Playing;
        mPlayer.start();
        playButton.setImageResource(R.drawable.publish_pause);
        new Thread() {
            @Override
            public void run() {
                while (mPlayState == PlayState.Playing) {
                    Message msg = new Message();
                    msg.arg1 = mPlayer.getCurrentPosition();
                    mPlayHandler.sendMessage(msg);
                    try {
                        // Sampling about fifty times per clip: a 10 second clip is sampled every
                        // 200 ms.
                        Thread.sleep(duration * 1000 / 50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void stopPlaying() {
        // The state changes first so the sampler loop exits and pending handler messages are
        // ignored.
        mPlayState = PlayState.None;
        playingBackground.setValue(0, Math.max(duration, 1));
        mPlayer.stop();
        playButton.setImageResource(R.drawable.publish_play);
    }

    public View getView() {
        return playLayout;
    }
}
