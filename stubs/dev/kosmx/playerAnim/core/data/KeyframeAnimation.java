// Stand-in for playerAnimator's KeyframeAnimation: keyframes per body part and channel, read from
// the emote JSON layout ({"emote": {"beginTick", "endTick", "stopTick", "isLoop", "returnTick",
// "degrees", "moves": [{"tick", "easing", "<part>": {"x","y","z","pitch","yaw","roll"}}]}}).
// Values are offsets added to the part's current pose.
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.core.util.Ease;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KeyframeAnimation {
    public record KeyFrame(int tick, float value, Ease ease) {}

    public final int beginTick;
    public final int stopTick;
    public final boolean isInfinite;
    /** part -> channel -> keyframes sorted by tick. */
    private final Map<String, Map<String, List<KeyFrame>>> tracks;

    /**
     * returnToTick is dropped and nothing here reads isInfinite to loop; playerAnimator's
     * KeyframeAnimation keeps returnToTick as a field that looped playback jumps back to.
     */
    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick,
                             Map<String, Map<String, List<KeyFrame>>> tracks) {
        this.beginTick = beginTick;
        this.stopTick = Math.max(stopTick, endTick);
        this.isInfinite = isInfinite;
        Map<String, Map<String, List<KeyFrame>>> copy = new LinkedHashMap<>();
        tracks.forEach((part, channels) -> {
            Map<String, List<KeyFrame>> c = new LinkedHashMap<>();
            channels.forEach((channel, frames) -> {
                List<KeyFrame> sorted = new ArrayList<>(frames);
                sorted.sort(Comparator.comparingInt(KeyFrame::tick));
                c.put(channel, List.copyOf(sorted));
            });
            copy.put(part, Collections.unmodifiableMap(c));
        });
        this.tracks = Collections.unmodifiableMap(copy);
    }

    /**
     * The offset of one channel at {@code tick}: 0 before the first keyframe is eased in from 0,
     * the last value holds after the last keyframe.
     */
    public float offset(String part, String channel, float tick) {
        Map<String, List<KeyFrame>> channels = tracks.get(part);
        List<KeyFrame> frames = channels == null ? null : channels.get(channel);
        if (frames == null || frames.isEmpty()) {
            return 0;
        }
        int prevTick = beginTick;
        float prevValue = 0;
        for (KeyFrame frame : frames) {
            if (tick <= frame.tick()) {
                int span = frame.tick() - prevTick;
                if (span <= 0) {
                    return frame.value();
                }
                float t = Math.max(0, Math.min(1, (tick - prevTick) / span));
                return prevValue + (frame.value() - prevValue) * frame.ease().invoke(t);
            }
            prevTick = frame.tick();
            prevValue = frame.value();
        }
        return prevValue;
    }
}
