/*
 * Builds the process-atlas scene for one lesson on an anvil-and-trough layout. `scene` wraps
 * `program` in a board from `SceneKit`. `program` gets an example for the lesson's profile, puts a
 * forged piece on the anvil and has the smith work it through `k.work`. Alongside that it walks a
 * beat plan to caption each operation as it comes up. It then quenches the piece at the trough and
 * either finishes it from the tongs or carries it back to the anvil to fit each socket. The
 * helpers at the end turn profile data into text, using a lang entry when one exists and otherwise
 * the raw id.
 */
package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The atlas lessons: one scene per shaping process, showing an example piece
 * worked part by part under the mod's own rules, then quenched and, where the
 * result has sockets, fitted on the anvil.
 *
 * Nothing here knows a process by name. The example and the parts to show are
 * derived from whichever profile the lesson was handed.
 */
final class AtlasScenes {
    /** Ticks between the blows of one part. */
    private static final int INTERVAL = 13;

    /**
     * The profile name is localized for the title, and `program` is handed over as a lambda, so
     * the script is built only when `SceneKit.board` calls it.
     */
    static TutorialScene scene(Lessons lesson) {
        String name = "Process Atlas: " + name(lesson.profile);
        return new TutorialScene(SceneKit.Layout.ANVIL_TROUGH,
                SceneKit.board(lesson, SceneKit.Layout.ANVIL_TROUGH, name, k -> program(k, lesson)));
    }

    private static void program(SceneKit k, Lessons lesson) {
        k.showStations();
        TutorialExamples.Example ex = TutorialExamples.atlas(lesson.profile);
        // With no example there is nothing to show, so the scene is just the stations and one
        // note; every step after this can rely on `ex` being non-null.
        if (ex == null) {
            k.note(100, "This process could not be read from the mod's data, so it cannot be shown here");
            return;
        }
        ProcessProfile profile = ex.profile();
        k.example();
        k.note(90, "%1$s is used for: %2$s", name(lesson.profile), patterns(profile));
        if (!ex.shippedRecipe()) {
            k.note(90, "No vanilla item is made this way: the piece shows the process's own shape");
        }

        SceneKit.Actor smith = k.actor(k.stand(k.anvil), SceneKit.hammer(), SceneKit.tongs());
        smith.ready(SmithClip.READY_ANVIL);

        WorkpieceData forged = ex.forged(7000);
        k.say(90, CatalogScenes.anvilFace(k),
                "%1$s parts, struck in the order the rules allow",
                String.valueOf(profile.operations().size()));
        k.onAnvil(forged);
        // `k.work` returns a tick count, kept so the timeline can be padded to the end of the
        // shaping once the captions are laid out.
        int time = k.work(smith, forged, INTERVAL, false);

        List<TutorialExamples.Beat> beats = TutorialExamples.plan(forged, INTERVAL, 200);
        // `at` is how many ticks have been idled since the work began. `named` starts at -2 so no
        // operation index, which is 0 or more, matches it on the first beat. `said` keeps the
        // turn-over caption to its first occurrence.
        int at = 0;
        int named = -2;
        boolean said = false;
        for (TutorialExamples.Beat beat : beats) {
            // Waits only move forward, so beats at the same tick share the current position; beats
            // at 0, 13, 13 and 26 give idles of 13 and then 13.
            if (beat.at() > at) {
                k.idle(beat.at() - at);
                at = beat.at();
            }
            if (beat.turn()) {
                if (!said) {
                    k.tell(40, CatalogScenes.anvilFace(k), "Turned over: the next part is on the other face");
                }
                said = true;
                continue;
            }
            // Only a run of consecutive beats on one operation is captioned once: ops 2, 2, 3 give
            // two captions, but 2, 3, 2 give three.
            if (beat.op() == named) {
                continue;
            }
            named = beat.op();
            ProcessProfile.Operation op = profile.operations().get(beat.op());
            // Operations with no prerequisites omit the "after" clause; the others list the
            // operations that must come first.
            if (op.after().isEmpty()) {
                k.tell(Math.min(60, 39), CatalogScenes.anvilFace(k),
                        "%1$s: %2$s, %3$s face", operation(op), kind(op), face(op));
            } else {
                k.tell(Math.min(70, 39), CatalogScenes.anvilFace(k),
                        "%1$s: %2$s, %3$s face, after %4$s", operation(op), kind(op), face(op), after(profile, op));
            }
        }
        // Idles any ticks the work still has after the last captioned beat, so the piece is taken
        // only once the shaping has run its length.
        if (time > at) {
            k.idle(time - at);
        }
        k.good(60, CatalogScenes.anvilFace(k), "Every part done: shaped");

        WorkpieceData shaped = TutorialExamples.shapeAll(forged, 7000, (p, op) -> {
        });
        // The idle of the clip's contact time makes the hand-off happen at the point in the take
        // animation where the tongs meet the piece.
        smith.play(SmithClip.TAKE, InteractionHand.OFF_HAND);
        k.idle(SmithClip.TAKE.contact);
        k.takeFromAnvil(smith, SceneKit.hammer());
        k.water(1);
        smith.ready(SmithClip.CARRY);
        smith.goTo(k.trough, 22);
        smith.ready(SmithClip.READY_TROUGH);
        CatalogScenes.quenchOnce(k, smith, SceneKit.hammer(), shaped);

        ItemStack madeHere = TutorialExamples.madeThisWay(profile.id());
        // A shipped recipe shows its own target; otherwise the item this process makes on this
        // server stands in.
        ItemStack finished = ex.shippedRecipe() ? ex.target() : madeHere;
        List<ProcessState.Socket> sockets = ex.sockets();
        // A piece without sockets is finished straight from the tongs at the trough; otherwise it
        // goes back to the anvil for fitting.
        if (sockets.isEmpty()) {
            k.finishFromTongs(smith, finished);
            k.good(80, CatalogScenes.water(k), "Nothing to fit: finished as it leaves the water");
        } else {
            smith.ready(SmithClip.CARRY);
            smith.goTo(k.anvil, 22);
            smith.ready(SmithClip.READY_ANVIL);
            smith.play(SmithClip.PLACE, InteractionHand.OFF_HAND);
            k.idle(SmithClip.PLACE.contact);
            k.placeOnAnvil(smith, SceneKit.hammer());
            k.idle(10);
            // Each socket gets one fit, passed its index, with a caption naming the socket and its
            // display item and a 40-tick pause before the next.
            for (int i = 0; i < sockets.size(); i++) {
                ProcessState.Socket socket = sockets.get(i);
                smith.act(SmithClip.FIT, InteractionHand.MAIN_HAND);
                k.fit(i, finished);
                k.tell(50, CatalogScenes.anvilFace(k), "Fit the %1$s: %2$s",
                        socketName(socket.name()), socket.display().m_41786_().getString());
                k.idle(40);
            }
            k.success(k.anvil);
            k.good(70, k.top(k.anvil), "The last fitting finishes it");
            if (!finished.m_41619_()) {
                smith.play(SmithClip.COLLECT, InteractionHand.OFF_HAND);
                k.idle(SmithClip.COLLECT.contact);
                k.collectToHand(smith);
                k.idle(20);
            }
        }

        // Shown whether or not the example used a shipped recipe, so the viewer always sees what
        // this process produces here.
        k.note(100, "Made this way on this server: %1$s", madeHere.m_41619_()
                ? I18n.m_118938_("tutorial.immersive_smithing.made_none") : madeHere.m_41786_().getString());
    }

    /** A profile's name from the lang file, or its id when none is given. */
    static String name(String profile) {
        // Without a lang entry, an id such as "cross_peen" is shown as "cross peen".
        String key = "process.immersive_smithing." + profile;
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : profile.replace('_', ' ');
    }

    private static String patterns(ProcessProfile profile) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation pattern : profile.patterns()) {
            String key = "pattern." + pattern.m_135827_() + "." + pattern.m_135815_();
            out.add(I18n.m_118936_(key) ? I18n.m_118938_(key) : pattern.m_135815_().replace('_', ' '));
        }
        // A profile with no patterns reads as "-" rather than an empty string.
        return out.isEmpty() ? "-" : String.join(", ", out);
    }

    private static String operation(ProcessProfile.Operation op) {
        String key = "operation.immersive_smithing." + op.region();
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : op.region().replace('_', ' ');
    }

    private static String kind(ProcessProfile.Operation op) {
        String key = "kind.immersive_smithing." + op.kind().name().toLowerCase(Locale.ROOT);
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : op.kind().name().toLowerCase(Locale.ROOT);
    }

    private static String face(ProcessProfile.Operation op) {
        String key = "face.immersive_smithing." + op.face().name().toLowerCase(Locale.ROOT);
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : op.face().name().toLowerCase(Locale.ROOT);
    }

    /**
     * Each prerequisite id is looked up in the profile. A known one shows its operation name, and
     * an unknown one, with index below 0, shows the id with underscores turned into spaces.
     */
    private static String after(ProcessProfile profile, ProcessProfile.Operation op) {
        List<String> out = new ArrayList<>();
        for (String id : op.after()) {
            int other = profile.operationIndex(id);
            out.add(other >= 0 ? operation(profile.operations().get(other)) : id.replace('_', ' '));
        }
        return String.join(", ", out);
    }

    private static String socketName(String socket) {
        String key = "socket.immersive_smithing." + socket;
        // Unlike the other fallbacks, a socket without a lang entry keeps its underscores.
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : socket;
    }

    private AtlasScenes() {}
}
