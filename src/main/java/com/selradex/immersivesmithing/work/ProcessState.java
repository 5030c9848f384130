package com.selradex.immersivesmithing.work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * All volatile work state for one in-progress workpiece. {@link WorkStage} carries the
 * identity; this carries the numbers.
 */
public final class ProcessState {

    // --- flags ---------------------------------------------------------------------------

    public static final int LEGACY_FORGE = 0x1;
    public static final int LEGACY_ANVIL = 0x2;
    /** Components are already paid; no fitting is needed. */
    public static final int COMPONENTS_PAID = 0x4;
    /** Set on states built by {@link #legacy}. */
    public static final int MIGRATED = 0x8;

    /** {@link #heatTick} value meaning there is no base tick to cool from. */
    public static final long ITEM_HELD = -1L;
    public static final int MAX_STACKS_PER_SOCKET = 8;

    // --- fields ---------------------------------------------------------------------------

    public UUID id;
    public int revision;
    public WorkStage stage;
    public ProcessProfile profile;
    public ThermalProfile thermal;

    /** per-zone heat, 0..10000 */
    public int[] heat = new int[ThermalRules.ZONES];
    /**
     * Starts held, so heat stays frozen until a base tick is set with bake.
     */
    public long heatTick = ITEM_HELD;
    public int scale;
    public int burnTicks;
    public boolean burnt;
    /** -1 none, 0..1000 fixed-point */
    public int heatPrep = -1;
    /** the frozen scale: {@link #required} is a pure function of this and the profile */
    public int workScale = 1000;

    public int[] work;
    public int[] qualitySum;
    public int[] marks;
    public int[] blows;
    public int[] corrections;
    public boolean flipped;

    public int quenchTicks;
    public int dips;
    public int quenchControl = -1;
    @Nullable
    public BlockPos quenchPos;

    public List<Socket> sockets = new ArrayList<>();
    public int flags;

    private ProcessState() {}

    // --- construction -------------------------------------------------------------------

    /** Sizes every array to the profile and starts the heat at 2500. */
    public static ProcessState fresh(ProcessProfile profile, ThermalProfile thermal,
                                     int workScale, List<Socket> sockets) {
        ProcessState s = new ProcessState();
        s.id = UUID.randomUUID();
        s.stage = WorkStage.BILLET;
        s.profile = profile;
        s.thermal = thermal;
        Arrays.fill(s.heat, ThermalRules.FRESH_BILLET);
        // The same 500..2000 clamp load applies, so saving and reloading keeps the value.
        s.workScale = Math.max(500, Math.min(2000, workScale));
        s.sizeArrays();
        // Copies the list, so later changes to the caller's list leave the state alone.
        s.sockets = new ArrayList<>(sockets);
        return s;
    }

    /** Synthesises the state for a migrated in-progress piece; a shaped one has all work done. */
    public static ProcessState legacy(boolean shaped, ProcessProfile profile,
                                      ThermalProfile thermal) {
        ProcessState s = new ProcessState();
        s.id = UUID.randomUUID();
        s.stage = shaped ? WorkStage.SHAPED : WorkStage.BILLET;
        s.profile = profile;
        s.thermal = thermal;
        Arrays.fill(s.heat, ThermalRules.LEGACY_HEAT);
        s.sizeArrays();
        // Migrated pieces count as paid and get no sockets, so needsFitting is always false for
        // them.
        s.flags = MIGRATED | COMPONENTS_PAID | LEGACY_FORGE | (shaped ? LEGACY_ANVIL : 0);
        if (shaped)
            for (int i = 0; i < s.work.length; i++) s.work[i] = s.required(i);
        return s;
    }

    /**
     * All five arrays are indexed by operation position in the profile and must stay the same
     * length.
     */
    private void sizeArrays() {
        int n = profile.operations().size();
        work = new int[n];
        qualitySum = new int[n];
        marks = new int[n];
        blows = new int[n];
        corrections = new int[n];
    }

    /**
     * Arrays and socket stacks are duplicated. Profile, thermal and quenchPos are shared with the
     * source.
     */
    public ProcessState copy() {
        ProcessState s = new ProcessState();
        s.id = id;
        s.revision = revision;
        s.stage = stage;
        s.profile = profile;
        s.thermal = thermal;
        s.heat = heat.clone();
        s.heatTick = heatTick;
        s.scale = scale;
        s.burnTicks = burnTicks;
        s.burnt = burnt;
        s.heatPrep = heatPrep;
        s.workScale = workScale;
        s.work = work.clone();
        s.qualitySum = qualitySum.clone();
        s.marks = marks.clone();
        s.blows = blows.clone();
        s.corrections = corrections.clone();
        s.flipped = flipped;
        s.quenchTicks = quenchTicks;
        s.dips = dips;
        s.quenchControl = quenchControl;
        s.quenchPos = quenchPos;
        List<Socket> out = new ArrayList<>(sockets.size());
        for (Socket socket : sockets) out.add(socket.copy());
        s.sockets = out;
        s.flags = flags;
        return s;
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    // --- heat -----------------------------------------------------------------------------

    /** Cooling is computed, never ticked */
    public int[] heatAt(long clock, double assist) {
        // Held pieces, and clocks at or before the base tick, return a copy of the stored heat, so
        // callers cannot change it through the result.
        if (heatTick == ITEM_HELD || clock <= heatTick) return heat.clone();
        return ThermalRules.cool(heat, clock - heatTick, thermal, assist);
    }

    /** Pins the current computed heat into {@link #heat} against a fresh base tick|held. */
    public void bake(long clock, long newBase) {
        // Must read the cooled heat before the base tick is replaced, or the elapsed time would be
        // lost.
        this.heat = heatAt(clock, 1.0);
        this.heatTick = newBase;
    }

    public int meanHeat() {
        return ThermalRules.mean(heat);
    }

    // --- work -----------------------------------------------------------------------------

    /**
     * The work an operation needs -- a pure function of the persisted {@link #workScale} and
     * the profile, never of the recipe.
     */
    public int required(int op) {
        // The long product avoids overflow. Example: work 40 at scale 1500 gives 60. Work 1 at
        // scale 500 gives 0, which is raised to 1, so progress(op) never divides by zero.
        return Math.max(1, (int) ((long) profile.operations().get(op).work() * workScale / 1000));
    }

    public boolean complete(int op) {
        return work[op] >= required(op);
    }

    public boolean allComplete() {
        for (int i = 0; i < work.length; i++) if (!complete(i)) return false;
        return true;
    }

    /** True when every "after" dependency of {@code op} is complete. */
    public boolean prerequisitesMet(int op) {
        for (String dep : profile.operations().get(op).after()) {
            int index = profile.operationIndex(dep);
            // Dependency names missing from the profile (index below 0) are ignored rather than
            // blocking.
            if (index >= 0 && !complete(index)) return false;
        }
        return true;
    }

    /** 0..1000 across every operation. */
    public int progress() {
        long done = 0, total = 0;
        for (int i = 0; i < work.length; i++) {
            // Overshoot is capped per operation. With required 10 and 20 and work 15 and 5, done
            // is 15, total is 30, and progress is 500.
            done += Math.min(work[i], required(i));
            total += required(i);
        }
        // total is 0 only when the profile has no operations.
        return total == 0 ? 0 : (int) (done * 1000 / total);
    }

    public int progress(int op) {
        return (int) Math.min(1000, (long) work[op] * 1000 / required(op));
    }

    // --- sockets --------------------------------------------------------------------------

    /** Sockets not yet attached. */
    public int socketsLeft() {
        int left = 0;
        for (Socket s : sockets) if (!s.attached) left++;
        return left;
    }

    /** True while components are unpaid and some socket is still unattached. */
    public boolean needsFitting() {
        return !has(COMPONENTS_PAID) && socketsLeft() > 0;
    }

    /** Copies of every stack still waiting at an unattached socket. */
    public List<ItemStack> unattachedStacks() {
        List<ItemStack> out = new ArrayList<>();
        for (Socket s : sockets) if (!s.attached) s.stacks.forEach(st -> out.add(st.m_41777_()));
        return out;
    }

    // --- NBT --------------------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128405_("Revision", revision);
        tag.m_128359_("Stage", stage.name());
        tag.m_128365_("Profile", profile.save());
        tag.m_128365_("Thermal", thermal.save());
        tag.m_128385_("Heat", heat);
        tag.m_128356_("HeatTick", heatTick);
        tag.m_128405_("Scale", scale);
        tag.m_128405_("BurnTicks", burnTicks);
        // NBT has no boolean: it is stored as a byte.
        tag.m_128379_("Burnt", burnt);
        tag.m_128405_("HeatPrep", heatPrep);
        tag.m_128405_("WorkScale", workScale);
        tag.m_128385_("Work", work);
        tag.m_128385_("QualitySum", qualitySum);
        tag.m_128385_("Marks", marks);
        tag.m_128385_("Blows", blows);
        tag.m_128385_("Corrections", corrections);
        tag.m_128379_("Flipped", flipped);
        tag.m_128405_("QuenchTicks", quenchTicks);
        tag.m_128405_("Dips", dips);
        tag.m_128405_("QuenchControl", quenchControl);
        // Written only when set; load reads its absence as null.
        if (quenchPos != null) tag.m_128365_("QuenchPos", NbtUtils.m_129224_(quenchPos));
        ListTag socketList = new ListTag();
        for (Socket s : sockets) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Name", s.name);
            c.m_128379_("Attached", s.attached);
            ListTag stacks = new ListTag();
            for (ItemStack st : s.stacks) stacks.add(st.m_41739_(new CompoundTag()));
            c.m_128365_("Stacks", stacks);
            socketList.add(c);
        }
        tag.m_128365_("Sockets", socketList);
        tag.m_128405_("Flags", flags);
        return tag;
    }

    /**
     * Load-time validation rejects the <em>whole piece</em> (returns null) rather than keeping
     * partial state.
     */
    @Nullable
    public static ProcessState load(CompoundTag tag) {
        ProcessProfile profile = ProcessProfile.load(tag.m_128469_("Profile"));
        WorkStage stage = WorkStage.byName(tag.m_128461_("Stage"));
        // A missing Id, an unknown stage or an unreadable profile rejects the piece.
        if (profile == null || stage == null || !tag.m_128403_("Id")) return null;

        ProcessState s = new ProcessState();
        s.id = tag.m_128342_("Id");
        s.revision = Math.max(0, tag.m_128451_("Revision"));
        s.stage = stage;
        s.profile = profile;
        s.thermal = ThermalProfile.load(tag.m_128469_("Thermal"));

        // missing ints read as 0; every value is clamped
        s.heat = bounded(tag.m_128465_("Heat"), ThermalRules.ZONES, 0, 10000);
        s.heatTick = tag.m_128454_("HeatTick");
        // Any value below -1 is read as held.
        if (s.heatTick < ITEM_HELD) s.heatTick = ITEM_HELD;
        s.scale = clamp(tag.m_128451_("Scale"), 0, 1000);
        s.burnTicks = clamp(tag.m_128451_("BurnTicks"), 0, 100_000);
        s.burnt = tag.m_128471_("Burnt");
        s.heatPrep = clamp(tag.m_128451_("HeatPrep"), -1, 1000);
        // A missing WorkScale reads 0 and becomes 500, not the default 1000.
        s.workScale = clamp(tag.m_128451_("WorkScale"), 500, 2000);

        int n = profile.operations().size();
        // Resized to the loaded profile's operation count, not the saved array length.
        s.work = bounded(tag.m_128465_("Work"), n, 0, 100_000);
        s.qualitySum = bounded(tag.m_128465_("QualitySum"), n, 0, 100_000_000);
        s.marks = bounded(tag.m_128465_("Marks"), n, 0, 1000);
        s.blows = bounded(tag.m_128465_("Blows"), n, 0, 100_000);
        s.corrections = bounded(tag.m_128465_("Corrections"), n, 0, 100);
        s.flipped = tag.m_128471_("Flipped");

        s.quenchTicks = clamp(tag.m_128451_("QuenchTicks"), 0, 100_000);
        s.dips = clamp(tag.m_128451_("Dips"), 0, 1000);
        s.quenchControl = clamp(tag.m_128451_("QuenchControl"), -1, 1000);
        // Type 10 is the NBT compound tag.
        s.quenchPos = tag.m_128425_("QuenchPos", 10)
                ? NbtUtils.m_129239_(tag.m_128469_("QuenchPos")) : null;

        ListTag socketList = tag.m_128437_("Sockets", 10);
        List<Socket> sockets = new ArrayList<>();
        // Sockets past the eighth are dropped.
        for (int i = 0; i < Math.min(socketList.size(), ProcessProfile.MAX_SOCKETS); i++) {
            CompoundTag c = socketList.m_128728_(i);
            ListTag stacks = c.m_128437_("Stacks", 10);
            List<ItemStack> items = new ArrayList<>();
            for (int j = 0; j < Math.min(stacks.size(), MAX_STACKS_PER_SOCKET); j++) {
                // empty load -> whole-piece reject: a socket promising a stack it cannot produce
                // is more corrupt than a socket with no stacks
                ItemStack st = ItemStack.m_41712_(stacks.m_128728_(j));
                if (st.m_41619_()) return null;
                items.add(st);
            }
            sockets.add(new Socket(c.m_128461_("Name"), List.copyOf(items), c.m_128471_("Attached")));
        }
        s.sockets = sockets;
        // Unknown flag bits are discarded.
        s.flags = tag.m_128451_("Flags") & (LEGACY_FORGE | LEGACY_ANVIL | COMPONENTS_PAID | MIGRATED);
        return s;
    }

    private static int[] bounded(int[] src, int length, int min, int max) {
        int[] out = new int[length];
        for (int i = 0; i < length && i < src.length; i++) out[i] = clamp(src[i], min, max);
        return out;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // --- sockets ----------------------------------------------------------------------------

    /**
     * An aux component waiting to be fitted: a named list of stacks. Capped at 8 stacks on load.
     */
    public record Socket(String name, List<ItemStack> stacks, boolean attached) {
        Socket copy() {
            List<ItemStack> out = new ArrayList<>(stacks.size());
            for (ItemStack s : stacks) out.add(s.m_41777_());
            return new Socket(name, List.copyOf(out), attached);
        }

        /** The first stack, or empty when there is none. */
        public ItemStack display() {
            // Returns the live first stack or the shared empty stack, not a copy.
            return stacks.isEmpty() ? ItemStack.f_41583_ : stacks.get(0);
        }
    }
}
