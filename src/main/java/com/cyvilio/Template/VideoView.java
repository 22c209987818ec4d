package com.cyvilio.Template;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one asset video on its own surface, laid over the GL view. Playback starts once the
 * surface exists; when the video ends the player is released and the OnFinishListener is told
 * once.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	public interface OnFinishListener {
		void onVideoFinish();
	}

	OnFinishListener listener;
	AssetFileDescriptor video;
	MediaPlayer player;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void setVideo(AssetFileDescriptor afd) {
		video = afd;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			// The video plays once, even when its surface is made again.
			return;
		}
		player = new MediaPlayer();
		try {
			try {
				player.setDataSource(video.getFileDescriptor(), video.getStartOffset(), video.getLength());
			} finally {
				// The player keeps its own copy of the descriptor, so it is closed either way.
				video.close();
			}
			player.setDisplay(holder);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			player.prepare();
			player.start();
		} catch (IOException e) {
			// A video that cannot play ends at once, so the game goes on.
			Log.e("video", "cannot play", e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	void finish() {
		player.release();
		listener.onVideoFinish();
	}
}
