// Stand-in for playerAnimator's KeyframeAnimation: keyframes per body part and channel, read from
// the emote JSON layout ({"emote": {"beginTick", "endTick", "stopTick", "isLoop", "returnTick",
// "degrees", "moves": [{"tick", "easing", "<part>": {"x","y","z","pitch","yaw","roll"}}]}}).
// Values are offsets added to the part's current pose.
package dev.kosmx.playerAnim.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.util.Ease;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KeyframeAnimation {
    public static final Set<String> POSITION_CHANNELS = Set.of("x", "y", "z");
    public static final Set<String> ROTATION_CHANNELS = Set.of("pitch", "yaw", "roll");

    public record KeyFrame(int tick, float value, Ease ease) {}

    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;
    /** part -> channel -> keyframes sorted by tick. */
    private final Map<String, Map<String, List<KeyFrame>>> tracks;

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick,
                             Map<String, Map<String, List<KeyFrame>>> tracks) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = Math.max(stopTick, endTick);
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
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

    public Map<String, Map<String, List<KeyFrame>>> tracks() {
        return tracks;
    }

    public boolean hasTrack(String part, String channel) {
        Map<String, List<KeyFrame>> channels = tracks.get(part);
        return channels != null && channels.containsKey(channel) && !channels.get(channel).isEmpty();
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

    public static KeyframeAnimation fromJson(Reader reader) {
        return fromJson(JsonParser.parseReader(reader).getAsJsonObject());
    }

    public static KeyframeAnimation fromJson(JsonObject root) {
        JsonObject emote = root.has("emote") ? root.getAsJsonObject("emote") : root;
        int begin = emote.has("beginTick") ? emote.get("beginTick").getAsInt() : 0;
        int end = emote.has("endTick") ? emote.get("endTick").getAsInt() : 0;
        int stop = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : end;
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
        int ret = emote.has("returnTick") ? emote.get("returnTick").getAsInt() : begin;
        boolean degrees = emote.has("degrees") && emote.get("degrees").getAsBoolean();
        Map<String, Map<String, List<KeyFrame>>> tracks = new LinkedHashMap<>();
        if (emote.has("moves")) {
            for (JsonElement element : emote.getAsJsonArray("moves")) {
                JsonObject move = element.getAsJsonObject();
                int tick = move.has("tick") ? move.get("tick").getAsInt() : 0;
                Ease ease = Ease.byName(move.has("easing") ? move.get("easing").getAsString() : "linear");
                for (Map.Entry<String, JsonElement> entry : move.entrySet()) {
                    if (!entry.getValue().isJsonObject()) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> axis : entry.getValue().getAsJsonObject().entrySet()) {
                        float value = axis.getValue().getAsFloat();
                        if (degrees && ROTATION_CHANNELS.contains(axis.getKey())) {
                            value = (float) Math.toRadians(value);
                        }
                        tracks.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>())
                                .computeIfAbsent(axis.getKey(), k -> new ArrayList<>())
                                .add(new KeyFrame(tick, value, ease));
                    }
                }
            }
        }
        return new KeyframeAnimation(begin, end, stop, loop, ret, tracks);
    }
}
