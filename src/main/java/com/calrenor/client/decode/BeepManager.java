/*
 * Plays a short beep when enabled. isPlayBeep stays false until updatePrefs reads the preference,
 * so playBeepSound is silent before that call. The tone generator is made on the first beep that
 * sounds and reused afterwards.
 */
package com.calrenor.client.decode;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;

/**
 * The beep after a snapshot, on when the preference "preferences_play_beep" says so.
 */
public class BeepManager {
    public static final String KEY_PLAY_BEEP = "preferences_play_beep";
    private final Context mContext;
    private final boolean isDefaultBeep;
    private boolean isPlayBeep;
    private ToneGenerator mToneGenerator;

    /**
     * isDefaultBeep: whether to beep while the preference is not set.
     */
    public BeepManager(Context context, boolean isDefaultBeep) {
        mContext = context.getApplicationContext();
        this.isDefaultBeep = isDefaultBeep;
    }

    public void updatePrefs() {
        // With the key unset, the constructor's default decides.
        isPlayBeep = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(KEY_PLAY_BEEP, isDefaultBeep);
    }

    public void playBeepSound() {
        if (!isPlayBeep) {
            return;
        }
        if (mToneGenerator == null) {
            // Music stream at volume 80 on ToneGenerator's 0 to 100 scale.
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        // The tone lasts 150 ms.
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }
}
