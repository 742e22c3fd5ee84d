/*
 * Runs a hold-to-record voice capture against views supplied by the caller, and plays recorded
 * files back. init binds the popup, volume image, chronometer and button and creates the
 * SoundMeter. startRecord is then fed the button's touch events and defers start and stop by 500
 * ms each. While recording, mPollTask samples the amplitude every 100 ms to pick a volume image,
 * and the chronometer counts down from timeTotal ticks, ending the recording itself at zero. stop
 * reports the length and the file to the handler passed in with the touch events.
 */
package com.dalrirex.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrirex.R;
import com.dalrirex.tools.Utils;

import java.io.IOException;
import java.text.DecimalFormat;

public class MyRecordSound extends Activity {

    private MediaPlayer player;

    private static final int POLL_INTERVAL = 100;
    private SoundMeter mSensor;
    private View rcChat_popup;
    private ImageView volume;
    private LinearLayout voice_rcd_hint_rcding;
    private Button mTouchRecordBtn;
    private Chronometer timedown;
    /**
     * 1 means idle and 2 means a recording has been started or scheduled; stop checks it so a
     * second stop is ignored.
     */
    private int flag = 1;
    private Handler mHandler = new Handler();
    // 计时器使用

    private int timeLeftInS = 0;
    /**
     * Chronometer ticks allowed before the recording stops itself.
     */
    private int timeTotal = 60;

    private String filename = "";

    /**
     * Reschedules itself on each run, so it keeps polling until stop removes it from mHandler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {

            double amp = mSensor.getAmplitude();

            updateDisplay(amp);

            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    private Handler mOnStop;

    /**
     * Must be called before startRecord, which relies on every field set here.
     */
    public MyRecordSound init(View root, Button touchRecordBtn) {
        mTouchRecordBtn = touchRecordBtn;
        rcChat_popup = root.findViewById(R.id.view_record_sound_mask);
        volume = (ImageView) root.findViewById(R.id.volume);
        voice_rcd_hint_rcding = (LinearLayout) root.findViewById(R.id.voice_rcd_hint_rcding);

        timedown = (Chronometer) root.findViewById(R.id.timedown);
        timedown.setVisibility(View.VISIBLE);

        mSensor = new SoundMeter();
        return this;
    }

    /**
     * Always returns true so the touch listener keeps receiving the rest of the gesture, including
     * ACTION_UP.
     */
    public boolean startRecord(MotionEvent event, Handler onStop) {
        mOnStop = onStop;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Only an idle recorder schedules a start, so repeated downs during a recording
                // are dropped.
                if (flag == 1) {
                    flag = 2;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            start();
                        }
                    }, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both delays are 500 ms on the same thread, so a quick tap still stops after it
                // starts: a down at 0 ms starts at 500 ms, and an up at 200 ms stops at 700 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        stop();
                    }
                }, 500);
                break;

        }
        return true;
    }

    public void play(String fileName, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Any previous player is released before a new one is made, so only one file plays at a
        // time.
        if (player != null) player.release();
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.setOnCompletionListener(onCompletionListener);
            // prepare is synchronous; on any caught exception the error is printed and nothing
            // plays.
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void start() {
        filename = mSensor.startRecord();
        rcChat_popup.setVisibility(View.VISIBLE);
        voice_rcd_hint_rcding.setVisibility(View.VISIBLE);

        // A null name from the sensor means recording did not begin, so stop runs through
        // stopHandler to hide the popup without reporting a file.
        if (filename == null) {
            stopHandler.sendEmptyMessage(0);
        } else {
            mHandler.post(mPollTask);
            initTimer(timeTotal);
            timedown.start();
        }
    }

    private void stop() {
        if (flag == 1) return; // 已到时长自动停止，松开时不再停止一次

        rcChat_popup.setVisibility(View.GONE);
        voice_rcd_hint_rcding.setVisibility(View.GONE);
        volume.setImageResource(R.drawable.amp0);

        mTouchRecordBtn.setEnabled(false);

        timedown.stop();
        long timeTaken = timedown.getBase();
        long time = SystemClock.elapsedRealtime();
        // The division happens on longs before the cast, so partial seconds are dropped: 12,750 ms
        // since the base gives 12.0, which is formatted below as "12".
        double recordTime = (double) ((time - timeTaken) / 1000);
        Utils.log(getClass(), "录音时间：" + recordTime);

        try {
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();
        } catch (Exception e) {
            mSensor = new SoundMeter();
            filename = null; // 录音未正常结束，不交给调用方
            e.printStackTrace();
        }

        mTouchRecordBtn.setEnabled(true);

        flag = 1;
        if (filename != null) { // 有录音哦
            DecimalFormat df = new DecimalFormat("0");
            Message msg = mOnStop.obtainMessage();
            // The receiver gets an Object[] holding the whole-second length as a String, then the
            // file name.
            msg.obj = new Object[] { df.format(recordTime), filename };
            mOnStop.sendMessage(msg);
        }
    }

    private void updateDisplay(double signalEMA) {
        // The amplitude is truncated, and each pair of integer values picks one image: 0-1 gives
        // amp1, 2-3 gives amp2, and so on up to 10-11 for amp6. Any other value, including 12 and
        // up, shows amp7.
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;
        }
    }

    private void initTimer(int aTime) {
        this.timeLeftInS = aTime;
        // Resetting the base to now makes stop's elapsed time measure from the start of this
        // recording.
        timedown.setBase(SystemClock.elapsedRealtime());
        timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer ch) {
                // With timeTotal 60, the tick after the 60th decrement calls stop. That call sets
                // flag to 1 and halts the chronometer, so a later release does not stop again.
                if (timeLeftInS <= 0) {
                    stop();
                    rcChat_popup.setVisibility(View.GONE);
                } else {
                    timeLeftInS--;
                    refreshTimeLeft();
                }
            }
        });
    }

    private void refreshTimeLeft() {

    }

    /**
     * Lets start request a stop through the message queue rather than calling it directly.
     */
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stop();
        }
    };

    @Override
    public void onStop() {
        // Releases the playback player when this activity stops.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

}
