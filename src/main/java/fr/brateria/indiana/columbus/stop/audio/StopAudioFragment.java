/*
 * Remembers each stop's audio playback position in a static map shared by all instances, saving it
 * when the fragment stops or is cleared and restoring it into mPreviousPosition on the next
 * creation for the same stop id.
 */
package fr.brateria.indiana.columbus.stop.audio;

import android.os.Bundle;

import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

import java.util.HashMap;
import java.util.Map;

public class StopAudioFragment extends com.aldenor.orpheodroidui.stop.audio.StopAudioFragment {

    // Last playback position per stop id, kept across fragment instances
    private static final Map<String, Integer> stopsProgress = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stop with no saved entry leaves mPreviousPosition as the base class set it.
        Integer savedPosition = stopsProgress.get(mStop.getId());
        if (savedPosition != null) {
            mPreviousPosition = savedPosition;
        }
    }

    @Override
    public void onStop() {
        // The position is recorded before the inherited stop logic runs.
        saveProgress();
        super.onStop();
    }

    @Override
    public void clear() {
        saveProgress();
        super.clear();
    }

    private void saveProgress() {
        IMediaPlayerController mediaPlayerController = stopAudioComponent.getMediaPlayerController();
        // Without a controller nothing is written, so any earlier position saved for this stop
        // stays.
        if (mediaPlayerController != null) {
            stopsProgress.put(mStop.getId(), (int) mediaPlayerController.getCurrentPosition());
        }
    }
}
