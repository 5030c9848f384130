/*
 * Round trips of the smithing process data. A process profile parsed from JSON text must match
 * expected values and load back equal from its own NBT. A process state with every field set must
 * save to the same tag after a load. Damaged state tags show which fields are clamped on load and
 * which faults make load return null for the whole piece.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.work.ProcessProfile.Face;
import com.selradex.immersivesmithing.work.ProcessProfile.Kind;
import com.selradex.immersivesmithing.work.ProcessProfile.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** NBT and JSON round trips of {@link ProcessProfile} and {@link ProcessState}. */
class PersistenceTest {

    private static final ResourceLocation ID = new ResourceLocation("test", "sword");
    /**
     * Fractions in this JSON become integers on parse: heat limits as ten-thousandths (0.55 →
     * 5500), cooling and immersion as thousandths (1.5 → 1500, 0.8 → 800) and work as hundredths
     * (2.5 → 250).
     */
    private static final String JSON = """
            {"heat": {"workable_min": 0.4, "optimal_min": 0.55, "optimal_max": 0.7, "workable_max": 0.85,
                      "cooling": 1.5},
             "operations": [
               {"id": "draw", "kind": "draw", "work": 2.5, "weight": 3, "face": "top",
                "area": [0, 0.6, -0.5, 0.5]},
               {"id": "edge", "kind": "FINISH", "work": 1, "region": "blade", "after": ["draw"],
                "area": [0.4, 1, -0.5, -0.25]}],
             "quench": {"duration_ticks": 80, "immersion_min": 0.8},
             "assembly": [{"socket": "grip"}]}
            """;

    private static ProcessProfile parse(String json) {
        return ProcessProfile.fromJson(ID, JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void profileParsesFromJsonAndSurvivesNbt() {
        ProcessProfile p = parse(JSON);
        // The id given to fromJson becomes the profile's visual.
        assertEquals(ID, p.visual());
        // Going by the values, the order is workable_min, workable_max, optimal_min, optimal_max,
        // cooling, then a 1000 that the JSON does not set.
        assertEquals(new ThermalProfile(4000, 8500, 5500, 7000, 1500, 1000), p.heat());
        // Kind is read regardless of case (draw, FINISH); face top becomes FRONT and a missing
        // face becomes ANY; without a region the operation's id is used, as draw shows; the after
        // list becomes the dependency list.
        assertEquals(List.of(
                new Operation("draw", "draw", Kind.DRAW, 250, 3, Face.FRONT, 0f, 0.6f, -0.5f, 0.5f, List.of()),
                new Operation("edge", "blade", Kind.FINISH, 100, 1, Face.ANY, 0.4f, 1f, -0.5f, -0.25f,
                        List.of("draw"))), p.operations());
        assertEquals(80, p.quenchTicks());
        assertEquals(800, p.immersionMin());
        assertEquals(List.of("grip"), p.sockets());
        assertEquals(p, ProcessProfile.load(p.save()));
    }

    @Test
    void profileRejectsDependenciesOnLaterOrOwnOperations() {
        // draw is the first operation, so depending on edge points forward; the second case makes
        // edge depend on itself, and both throw JsonParseException.
        JsonObject forward = JsonParser.parseString(JSON).getAsJsonObject();
        forward.getAsJsonArray("operations").get(0).getAsJsonObject()
                .add("after", JsonParser.parseString("[\"edge\"]"));
        assertThrows(JsonParseException.class, () -> ProcessProfile.fromJson(ID, forward));
        assertThrows(JsonParseException.class, () -> parse(JSON.replace("[\"draw\"]", "[\"edge\"]")));
    }

    @Test
    void stateSurvivesNbt() {
        // Sets workScale 1500 and a thermal profile whose last value differs from the parsed one,
        // so both must come from the saved state rather than from the profile.
        ProcessState a = ProcessState.fresh(parse(JSON), new ThermalProfile(4000, 8500, 5500, 7000, 1500, 1200),
                1500, List.of(new ProcessState.Socket("grip", List.of(new ItemStack(Items.f_42416_, 2)), false)));
        a.revision = 7;
        a.stage = WorkStage.QUENCHING;
        a.heat = new int[]{7000, 6500, 6000};
        a.heatTick = 1234L;
        a.scale = 200;
        a.burnTicks = 5;
        a.burnt = true;
        a.heatPrep = 800;
        a.work = new int[]{375, 40};
        a.qualitySum = new int[]{350_000, 36_000};
        a.marks = new int[]{120, 0};
        a.blows = new int[]{5, 1};
        a.corrections = new int[]{1, 0};
        a.flipped = true;
        a.quenchTicks = 33;
        a.dips = 2;
        a.quenchControl = 880;
        a.quenchPos = new BlockPos(1, -2, 3);
        a.flags = ProcessState.COMPONENTS_PAID;

        ProcessState b = ProcessState.load(a.save());
        assertNotNull(b);
        assertEquals(a.id, b.id);
        assertEquals(a.thermal, b.thermal);
        assertEquals(a.profile, b.profile);
        assertEquals(1500, b.workScale);
        assertEquals(a.quenchPos, b.quenchPos);
        assertEquals(2, b.sockets.get(0).display().m_41613_());
        // Comparing whole saved tags also covers every field not asserted one by one above.
        assertEquals(a.save(), b.save());
    }

    @Test
    void stateLoadClampsFieldsAndRejectsCorruptPieces() {
        CompoundTag tag = ProcessState.fresh(parse(JSON), ThermalProfile.DEFAULT, 1000, List.of()).save();
        // On load, Scale is cut to 1000, a missing WorkScale reads as 500, a negative HeatTick
        // becomes ITEM_HELD, flags keep only the low four bits (0xFF → 0xF), and the three-entry
        // Work array is cut to the profile's two operations.
        tag.m_128405_("Scale", 5000);
        tag.m_128473_("WorkScale");
        tag.m_128356_("HeatTick", -40L);
        tag.m_128405_("Flags", 0xFF);
        tag.m_128385_("Work", new int[]{10, 20, 30});
        ProcessState s = ProcessState.load(tag);
        assertEquals(1000, s.scale);
        assertEquals(500, s.workScale);
        assertEquals(ProcessState.ITEM_HELD, s.heatTick);
        assertEquals(0xF, s.flags);
        assertEquals(2, s.work.length);

        CompoundTag unknownStage = tag.m_6426_();
        // An unknown stage name or a missing Id makes load return null instead of a partial piece.
        unknownStage.m_128359_("Stage", "melted");
        assertNull(ProcessState.load(unknownStage));
        CompoundTag noId = tag.m_6426_();
        noId.m_128473_("Id");
        assertNull(ProcessState.load(noId));
        // a socket promising a stack that no longer loads rejects the whole piece
        CompoundTag lostStack = ProcessState.fresh(parse(JSON), ThermalProfile.DEFAULT, 1000,
                List.of(new ProcessState.Socket("grip", List.of(new ItemStack(Items.f_42416_)), false))).save();
        // Type 10 is the NBT compound tag type; this points the one grip stack at an item id that
        // is not registered.
        lostStack.m_128437_("Sockets", 10).m_128728_(0).m_128437_("Stacks", 10).m_128728_(0)
                .m_128359_("id", "test:missing_item");
        assertNull(ProcessState.load(lostStack));
    }
}
