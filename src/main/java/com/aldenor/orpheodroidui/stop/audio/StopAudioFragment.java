/*
 * Shows a play/pause button over a StopAudioComponent that plays the stop's "audio" asset.
 * onCreate builds the component. onViewCreated wires the button and starts playback from
 * mPreviousPosition. pause, resume and clear forward to the component, and onStop also calls
 * pause. The paused flag decides both what a click does and the button's label, so the label names
 * the next action.
 */
package com.aldenor.orpheodroidui.stop.audio;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;

/*
 * Plays the stop's "audio" asset from mPreviousPosition, with a play/pause button.
 */
public class StopAudioFragment extends StopFragment {

    public static final String USAGE_AUDIO = "audio";

    /** Position in milliseconds that playback starts from; subclasses may set it in onCreate. */
    protected int mPreviousPosition = 0;

    protected StopAudioComponent stopAudioComponent;

    private Button playPauseButton;
    /**
     * Starts false, so the button first offers pause; the component starts playing on its own once
     * the file is ready.
     */
    private boolean paused = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created even when the stop is missing, so subclasses may always read it.
        Context context = requireContext();
        stopAudioComponent = new StopAudioComponent(context, new DataFilesPersistence(context));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_audio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playPauseButton = view.findViewById(R.id.stop_audio_play_pause);
        playPauseButton.setOnClickListener(v -> {
            if (paused) resume(); else pause();
        });
        updatePlayPauseButton();

        // Without a stop the button is still wired, but the component never gets a player, so a
        // click only flips the flag and the label.
        if (mStop == null) return;
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, USAGE_AUDIO);
        if (asset != null) {
            stopAudioComponent.start(asset, mPreviousPosition);
        }
    }

    @Override
    public void onStop() {
        // Pausing rather than releasing keeps the player and its position for a later resume. The
        // component also remembers the pause if the file is still downloading.
        pause();
        super.onStop();
    }

    @Override
    public void pause() {
        paused = true;
        stopAudioComponent.pause();
        updatePlayPauseButton();
    }

    @Override
    public void resume() {
        paused = false;
        stopAudioComponent.resume();
        updatePlayPauseButton();
    }

    @Override
    public void clear() {
        // Release is final: a download that finishes later is ignored, and resume no longer
        // reaches a player.
        stopAudioComponent.release();
    }

    @Override
    public void refresh() {
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /**
     * The button is null until onViewCreated, and pause or resume may run before then.
     */
    private void updatePlayPauseButton() {
        if (playPauseButton != null) {
            playPauseButton.setText(paused ? R.string.stop_audio_play : R.string.stop_audio_pause);
        }
    }
}
