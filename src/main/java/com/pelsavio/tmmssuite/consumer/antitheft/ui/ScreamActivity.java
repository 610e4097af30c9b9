/*
 * Plays a looping alarm at full media volume for up to sixty seconds. onCreate starts playback,
 * registers a receiver for the SCREAM_STOP action and schedules a TimerTaskHandler. startAlarm
 * saves the ringer mode and music volume before forcing normal ringing and maximum volume.
 * onDestroy cancels the timer, releases the player, unregisters the receiver and restores the
 * saved audio settings. Tapping the alarm layout, or leaving through the home key, finishes the
 * activity.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import app.receiver.MultiActionReceiver;
import app.receiver.TimerTaskHandler;

import app.log.Logger2;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

import java.io.IOException;
import java.util.Timer;

import app.util.AppUtils;

import app.permission.util.SystemUtils;

public class ScreamActivity extends BaseActivity {

    public Timer timer;
    public MediaPlayer mediaPlayer;
    public MultiActionReceiver stopReceiver;

    /**
     * Both saved values are captured before anything changes and are written back in onDestroy.
     */
    public int savedRingerMode;
    public int savedVolume;

    public final void startAlarm() throws IOException {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        savedRingerMode = audioManager.getRingerMode();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // When the phone is silent and notification policy access is missing, the method returns
        // before changing any audio setting, and mediaPlayer stays null.
        if (savedRingerMode == AudioManager.RINGER_MODE_SILENT && !SystemUtils.isNotificationPolicyAccessGranted(this)) {
            return;
        }

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A flags value of 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        mediaPlayer = new MediaPlayer();

        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm);
        if (afd != null) {
            // The offset and declared length limit playback to the raw resource's own bytes. The
            // descriptor can then be closed because the player has taken it.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        // prepare is synchronous and must finish before start; looping makes the sound repeat
        // until the player is released.
        mediaPlayer.prepare();
        mediaPlayer.start();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scream_alarm);

        AppUtils.setupWindow(this);

        try {
            startAlarm();

            // These steps also run when startAlarm returned early without sound, so the screen
            // still closes on the stop broadcast or the timer.
            stopReceiver = new MultiActionReceiver(this, 5);
            IntentFilter filter = new IntentFilter("tmms.action.SCREAM_STOP");
            Logger2.registerReceiver(this, stopReceiver, filter);

            timer = new Timer();
            // The delay is 60000 ms, which is 60 seconds.
            timer.schedule(new TimerTaskHandler(this, 0), 60000L);

        } catch (IllegalArgumentException e) {
            // Every failure is only printed. Anything after the failing call, such as the receiver
            // or the timer, is then never set up.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Each of these may never have been created if startAlarm returned early or threw, hence
        // the null checks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (stopReceiver != null) {
            AppUtils.unregisterReceiver(this, stopReceiver);
        }

        // restore mode
        if (savedRingerMode != AudioManager.RINGER_MODE_SILENT || SystemUtils.isNotificationPolicyAccessGranted(this)) {
            // This uses the same condition as the early return in startAlarm, so the audio
            // settings are restored only when startAlarm went on to change them.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(savedRingerMode);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }

        super.onDestroy();
    }

    @Override
    public final void onUserLeaveHint() {
        // Leaving through the home key finishes the activity, which stops the alarm through
        // onDestroy.
        finish();
        super.onUserLeaveHint();
    }

}
