/*
 * Opens the forge screen on the client for a session at a block position. It carries the molten
 * family name and units, an optional plan id, recipe entries and cast options. Each Entry holds
 * its result, metal cost, auxiliary stacks with per-slot alternatives, availability flag bits, a
 * shortfall and a reason. Its helpers choose which alternative to display and build the combined
 * names. The package-visible list writers and readers let CastResultPacket send the same entry and
 * option lists.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

public record OpenForgeScreenPacket(int sessionId, BlockPos pos, Component familyName, int moltenUnits,
        @Nullable ResourceLocation plan, List<Entry> entries,
        List<CastOption> castOptions) {
    /**
     * Flag bits combined in Entry.flags. Each is a distinct power of two, so each can be tested by
     * masking.
     */
    public static final int AFFORDABLE = 1;
    public static final int HAS_COMPONENTS = 2;
    public static final int ALLOWED = 4;

    /** One recipe option shown on the forge screen. */
    public record Entry(ResourceLocation recipeId, ItemStack result, int metalUnits,
            List<ItemStack> auxiliary, int flags, int shortfall, Component reason,
            List<List<ItemStack>> alternatives, boolean upgrade) {
        /** Single-choice form: each auxiliary stack is its own only alternative, not an upgrade. */
        public Entry(ResourceLocation recipeId, ItemStack result, int metalUnits,
                List<ItemStack> auxiliary, int flags, int shortfall, Component reason) {
            this(recipeId, result, metalUnits, auxiliary, flags, shortfall, reason,
                    auxiliary.stream().map(List::of).toList(), false);
        }

        /**
         * Cycles through a slot's alternatives by time step. With three alternatives and second =
         * 7, floorMod gives 1, so the second option is shown, and floorMod keeps the index
         * non-negative for negative seconds. A slot with no alternatives, or beyond the
         * alternatives list, falls back to its auxiliary stack.
         */
        public ItemStack displayAuxiliary(int index, long second) {
            List<ItemStack> options = index < alternatives.size()
                    ? alternatives.get(index) : List.of();
            return options.isEmpty() ? auxiliary.get(index)
                    : options.get(Math.floorMod(second, options.size()));
        }

        public Component componentNames(int index) {
            MutableComponent names = Component.m_237119_();
            // Joins the hover name of each option with " / ", adding the separator only once text
            // exists, so an empty first name adds no leading separator. A slot beyond the
            // alternatives list shows its auxiliary stack alone.
            List<ItemStack> options = index < alternatives.size()
                    ? alternatives.get(index) : List.of(auxiliary.get(index));
            for (ItemStack option : options) {
                if (!names.getString().isEmpty()) names.m_130946_(" / ");
                names.m_7220_(option.m_41786_());
            }
            return names;
        }

        /**
         * Requires all three bits and no others. Flags 7 passes, while 3 (ALLOWED missing) and 15
         * (an extra bit) both fail.
         */
        public boolean selectable() { return flags == (AFFORDABLE | HAS_COMPONENTS | ALLOWED); }
        public boolean affordable() { return (flags & AFFORDABLE) != 0; }
    }

    /** A castable item, the molten units each casting uses, and the maximum count. */
    public record CastOption(ItemStack item, int unitsEach, int max) {}

    public void encode(FriendlyByteBuf buf) {
        // A presence boolean precedes the optional plan id, and decode checks it before reading
        // the plan.
        buf.m_130130_(sessionId).m_130064_(pos).m_130083_(familyName).m_130130_(moltenUnits)
                .writeBoolean(plan != null);
        if (plan != null) buf.m_130085_(plan);
        writeEntries(buf, entries);
        writeCastOptions(buf, castOptions);
    }

    public static OpenForgeScreenPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        BlockPos pos = buf.m_130135_();
        Component name = buf.m_130238_();
        int molten = buf.m_130242_();
        ResourceLocation plan = buf.readBoolean() ? buf.m_130281_() : null;
        List<Entry> entries = readEntries(buf);
        List<CastOption> casts = readCastOptions(buf);
        return new OpenForgeScreenPacket(id, pos, name, molten, plan, entries, casts);
    }

    static void writeEntries(FriendlyByteBuf buf, List<Entry> entries) {
        buf.m_236828_(entries, (byteBuffer, entry) -> {
            byteBuffer.m_130085_(entry.recipeId()).m_130055_(entry.result()).m_130130_(entry.metalUnits());
            byteBuffer.m_236828_(entry.auxiliary(), (fb, stack) -> fb.m_130055_(stack));
            // Flags go out as a single byte, so only the low eight bits are sent. Decode reads the
            // byte back signed, which leaves the three defined bits intact.
            byteBuffer.writeByte(entry.flags());
            byteBuffer.m_130130_(entry.shortfall()).m_130083_(entry.reason());
            // Alternatives are written as a list of lists, with each inner list of stacks carrying
            // its own length prefix.
            byteBuffer.m_236828_(entry.alternatives(), (output, choices) -> output
                    .m_236828_(choices, (o, choice) -> o.m_130055_(choice)));
            byteBuffer.writeBoolean(entry.upgrade());
        });
    }

    static List<Entry> readEntries(FriendlyByteBuf buf) {
        // Arguments are read left to right in the order writeEntries wrote them. The full
        // constructor is used so the alternatives and the upgrade flag come back as sent.
        return buf.m_236845_(byteBuffer -> new Entry(byteBuffer.m_130281_(),
                byteBuffer.m_130267_(), byteBuffer.m_130242_(), byteBuffer.m_236845_(FriendlyByteBuf::m_130267_), byteBuffer.readByte(),
                byteBuffer.m_130242_(), byteBuffer.m_130238_(),
                byteBuffer.m_236845_(input -> input.m_236845_(FriendlyByteBuf::m_130267_)),
                byteBuffer.readBoolean()));
    }

    static void writeCastOptions(FriendlyByteBuf buf, List<CastOption> options) {
        buf.m_236828_(options, (byteBuffer, option) -> byteBuffer.m_130055_(option.item())
                .m_130130_(option.unitsEach()).m_130130_(option.max()));
    }

    static List<CastOption> readCastOptions(FriendlyByteBuf buf) {
        return buf.m_236845_(byteBuffer -> new CastOption(byteBuffer.m_130267_(), byteBuffer.m_130242_(), byteBuffer.m_130242_()));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openForge(this));
    }
}
