/*
 * Keeps the pattern-book sessions that tie a player to a locked forge, and answers every packet
 * sent from an open book. openForge ends the player's earlier books, registers a new session under
 * a rising id, locks the forge and sends the opening screen. select, cancel and castIngots then
 * look the session up by id and owner, and every path that ends a session goes through drop, which
 * unlocks the forge only if this player still holds its lock. All state lives in the static
 * SESSIONS map, so calls belong on the server main thread, where the packet handlers queue them.
 * Station removal, logout and server stop clear sessions from outside.
 */
package com.selradex.immersivesmithing.minigame;

import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.CastOutputs;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.CastResultPacket;
import com.selradex.immersivesmithing.network.packet.CloseSessionPacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.recipe.AuxInventory;
import com.selradex.immersivesmithing.recipe.AuxiliaryIngredient;
import com.selradex.immersivesmithing.recipe.ForgeRecipeSelection;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.work.ForgeActions;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The forge's pattern-book sessions, on the server main thread. A session holds its forge locked
 * until it is selected from, cancelled or closed; every cast request is answered.
 */
public final class SessionManager {
    /**
     * Sessions by id, in insertion order. Loops that may remove entries walk a List.copyOf
     * snapshot, because close and drop remove from this map while the loop runs.
     */
    private static final Map<Integer, SmithingSession> SESSIONS = new LinkedHashMap<>();
    /**
     * Next session id. It starts at 1 and only grows; onServerStopping clears the map but not this
     * counter, so ids are not handed out twice while the server runs.
     */
    private static int nextId = 1;

    /**
     * Only static members; never instantiated.
     */
    private SessionManager() {
    }

    /** Opens the pattern book at a forge (the caller has checked the lock and the metal). */
    public static void openForge(ServerPlayer player, SmithsForgeBlockEntity forge, InteractionHand requested,
                                 SmithingTier tier) {
        // One book per player: an older one closes quietly.
        end(player, Component.m_237119_());
        // The id is read before the increment, so the first session gets 1. Position and dimension
        // are stored so the forge can be found again later, and the requested hand is kept so
        // later entry lists check the same protected slot.
        SmithingSession session = new SmithingSession(nextId++, player.m_20148_(), forge.m_58899_().m_7949_(),
                forge.m_58904_().m_46472_(), requested);
        SESSIONS.put(session.id, session);
        // The lock carries the player's UUID, which drop later compares with forge.sessionOwner()
        // before releasing it.
        forge.lock(player.m_20148_());
        // Without family data the raw family value is shown as text instead of a display name.
        Component familyName = forge.familyData().map(MaterialFamily::displayName)
                .orElse(Component.m_237113_(String.valueOf(forge.family())));
        // The opening screen gets the molten amount, the current plan, one entry per recipe of
        // this family computed for the requested hand, and the cast options.
        send(player, new OpenForgeScreenPacket(session.id, session.pos, familyName, forge.moltenUnits(), forge.plan(),
                entries(player, forge, requested), castOptions(forge)));
    }

    /** The player picked a recipe: it becomes the forge's plan and the book closes. */
    public static void select(ServerPlayer player, int sessionId, ResourceLocation recipeId) {
        // owned gives null for an unknown id or one that belongs to another player, so a stale or
        // foreign id never reaches a forge.
        SmithingSession session = owned(player, sessionId);
        // Null here means the player changed dimension, left reach, or the block entity is no
        // longer a forge.
        SmithsForgeBlockEntity forge = session == null ? null : forge(player, session);
        if (session == null || forge == null) {
            // A known session with no reachable forge is closed with a reason, which also releases
            // its lock. An unknown id has nothing to drop, so only a close packet for that id goes
            // back, so the client's book still shuts.
            if (session != null) close(session, message("station_missing"), player.f_8924_);
            else send(player, new CloseSessionPacket(sessionId, message("session_interrupted")));
            return;
        }
        // The recipe is looked up in the data current at selection time, so one removed since the
        // book opened comes back null.
        SmithingRecipe recipe = SmithingData.current().recipe(recipeId);
        // A recipe from another family is refused too, which also covers an id the book never
        // offered.
        if (recipe == null || !recipe.family().equals(forge.family())) {
            close(session, message("recipe_unavailable"), player.f_8924_);
            return;
        }
        // The session is closed silently, which releases the forge's lock, before pinPlan runs on
        // the forge.
        close(session, Component.m_237119_(), player.f_8924_);
        ForgeActions.pinPlan(player, forge, recipe);
    }

    /** The player closed the book; nothing is sent back. */
    public static void cancel(ServerPlayer player, int sessionId) {
        // An unknown or foreign id is ignored. Nothing is sent back, because the client has
        // already closed its book.
        SmithingSession session = owned(player, sessionId);
        if (session != null) {
            drop(session, player.f_8924_);
        }
    }

    /** Casts molten metal into ingots or nuggets; always answered with a {@link CastResultPacket}. */
    public static void castIngots(ServerPlayer player, int sessionId, int sequence, ResourceLocation itemId, int count) {
        // Same lookup as select: the session must exist and belong to this player, and its forge
        // must still be reachable.
        SmithingSession session = owned(player, sessionId);
        SmithsForgeBlockEntity forge = session == null ? null : forge(player, session);
        if (session == null || forge == null) {
            // A session with a missing forge is still dropped so its lock is released. The reply
            // echoes the raw sessionId with an empty stack, zero molten units, no entries or
            // options and the closed flag set, so the client's book shuts either way.
            if (session != null) drop(session, player.f_8924_);
            send(player, new CastResultPacket(sessionId, sequence, ItemStack.f_41583_, 0, List.of(), List.of(),
                    message(session == null ? "session_interrupted" : "station_missing"), true));
            return;
        }
        // A repeated or older request changes nothing, but still gets its answer.
        if (sequence <= session.lastCastSequence) {
            // The duplicate gets no stack and no message, but it does get the current molten
            // amount and entries. If the last answered sequence is 3, a resent 3 or a late 2 lands
            // here and 4 goes on.
            castReply(player, session, forge, sequence, ItemStack.f_41583_, Component.m_237119_(), false);
            return;
        }
        // The sequence is recorded before any check, so a refused request also counts as answered
        // and cannot be repeated into a cast later.
        session.lastCastSequence = sequence;
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        // An output is found only when casting is enabled, the forge's family has data and the
        // requested item is one of the family's offered casts, compared by identity; nuggets are
        // offered only when the nugget option is on.
        Optional<CastOutputs.Output> output = !ServerConfig.get(ServerConfig.CASTING_ENABLED) ? Optional.empty()
                : forge.familyData().flatMap(f -> f.casting().offered(ServerConfig.get(ServerConfig.CASTING_ALLOW_NUGGETS))
                        .stream().filter(o -> o.item() == item).findFirst());
        // A zero or negative count is refused the same way as an item that is not offered.
        if (output.isEmpty() || count <= 0) {
            castReply(player, session, forge, sequence, ItemStack.f_41583_, message("cast_unavailable"), false);
            return;
        }
        // Multiplied in long so a large count cannot overflow. For example, 16 units each times
        // 200,000,000 is 3,200,000,000, beyond int range; as a long it still compares correctly
        // and is refused.
        long units = (long) output.get().unitsEach() * count;
        if (units > forge.availableUnits()) {
            // The needed amount is clamped to Integer.MAX_VALUE only for the message text.
            castReply(player, session, forge, sequence, ItemStack.f_41583_, message("cast_not_enough",
                    MaterialUnits.describe((int) Math.min(units, Integer.MAX_VALUE)),
                    MaterialUnits.describe(forge.availableUnits())), false);
            return;
        }
        // The cast to int is exact here, because units has just been shown to be no more than
        // availableUnits().
        forge.castUnits((int) units);
        ItemStack cast = new ItemStack(item, count);
        ItemHandlerHelper.giveItemToPlayer(player, cast.m_41777_());
        player.m_9236_().m_5594_(null, forge.m_58899_(), ModSounds.FORGE_CAST.get(), SoundSource.BLOCKS, 0.8F, 1.1F);
        // With no metal left the book has nothing more to offer, so it closes.
        boolean closed = forge.moltenUnits() <= 0;
        // The reply carries the closed flag before the session is dropped, so the client learns of
        // the close in the same answer that brings the cast.
        castReply(player, session, forge, sequence, cast, message("cast_done", count, cast.m_41786_()), closed);
        if (closed) {
            // No CloseSessionPacket follows, because the cast reply has already told the client
            // the book is closed.
            drop(session, player.f_8924_);
        }
    }

    /**
     * Every answer to a live session carries the molten amount, freshly built entries and cast
     * options, so the screen shows the state after the request. Entries use the hand the session
     * was opened with.
     */
    private static void castReply(ServerPlayer player, SmithingSession session, SmithsForgeBlockEntity forge,
                                  int sequence, ItemStack cast, Component text, boolean closed) {
        send(player, new CastResultPacket(session.id, sequence, cast, forge.moltenUnits(),
                entries(player, forge, session.hand), castOptions(forge), text, closed));
    }

    /** A station was broken: the sessions on it close and say why. */
    public static void onStationRemoved(Level level, BlockPos pos) {
        // Both position and dimension must match, since the same position exists in every
        // dimension. A copy is iterated because close removes from SESSIONS.
        for (SmithingSession session : List.copyOf(SESSIONS.values())) {
            if (session.pos.equals(pos) && session.dimension.equals(level.m_46472_())) {
                // The level's server is used, so the session's player, if online, still gets the
                // close reason.
                close(session, message("station_missing"), level.m_7654_());
            }
        }
    }

    /** The player left: their book ends silently. */
    public static void onLogout(ServerPlayer player) {
        for (SmithingSession session : List.copyOf(SESSIONS.values())) {
            if (session.playerId.equals(player.m_20148_())) {
                // Dropped without a packet, since the player is leaving; the forge is unlocked if
                // this player still holds it.
                drop(session, player.f_8924_);
            }
        }
    }

    /**
     * Only forgets sessions. No forge is unlocked here, so any lock state in the block entities
     * stays as it was.
     */
    public static void onServerStopping() {
        SESSIONS.clear();
    }

    /**
     * Returns an unmodifiable snapshot that later changes to SESSIONS do not affect.
     */
    public static Collection<SmithingSession> all() {
        return List.copyOf(SESSIONS.values());
    }

    // ------------------------------------------------------------------ entries

    static List<OpenForgeScreenPacket.Entry> entries(ServerPlayer player, SmithsForgeBlockEntity forge,
                                                     InteractionHand hand) {
        // One entry per recipe of the forge's family, in the order SmithingData lists them, each
        // with flags and a reason for what blocks it.
        List<OpenForgeScreenPacket.Entry> out = new ArrayList<>();
        // Read once and used for every recipe in the loop.
        int available = forge.availableUnits();
        // The slot ForgeRecipeSelection names for this hand is passed to firstMissing with each
        // recipe's auxiliary list.
        int slot = ForgeRecipeSelection.protectedSlot(player, hand);
        for (SmithingRecipe recipe : SmithingData.current().recipes()) {
            if (!recipe.family().equals(forge.family())) {
                continue;
            }
            int units = ImmersiveSmithingAPI.metalUnits(player, recipe);
            Optional<AuxiliaryIngredient> missing = AuxInventory.firstMissing(player, recipe.auxiliary(), slot);
            Optional<Component> denial = ImmersiveSmithingAPI.recipeDenial(player, recipe);
            // Each flag bit is set when its check passes. With available 10, units 14 and no
            // denial, AFFORDABLE is off and the reason asks for 4 more, even if a component is
            // also missing; a denial would be shown before either.
            int flags = (available >= units ? OpenForgeScreenPacket.AFFORDABLE : 0)
                    | (missing.isEmpty() ? OpenForgeScreenPacket.HAS_COMPONENTS : 0)
                    | (denial.isEmpty() ? OpenForgeScreenPacket.ALLOWED : 0);
            // The first thing in the way is the reason shown.
            Component reason = denial.orElse(available < units
                    ? Component.m_237110_("screen.immersive_smithing.forge.needs_more", MaterialUnits.describe(units - available))
                    : missing.map(m -> (Component) Component.m_237110_("screen.immersive_smithing.forge.needs_component",
                            m.count(), m.displayStack().m_41786_())).orElse(Component.m_237119_()));
            // auxiliary and alternatives are filled in the same order as recipe.auxiliary(), so
            // index i of each refers to the same component. Every stack an ingredient accepts goes
            // through m_255036_ with that component's count.
            List<ItemStack> auxiliary = new ArrayList<>();
            List<List<ItemStack>> alternatives = new ArrayList<>();
            for (AuxiliaryIngredient aux : recipe.auxiliary()) {
                auxiliary.add(aux.displayStack());
                alternatives.add(Arrays.stream(aux.ingredient().m_43908_())
                        .map(s -> s.m_255036_(aux.count())).toList());
            }
            // The shortfall is clamped at 0: units 14 with 10 available gives 4, and with 20
            // available gives 0.
            out.add(new OpenForgeScreenPacket.Entry(recipe.m_6423_(), recipe.result().m_41777_(), units, auxiliary,
                    flags, Math.max(0, units - available), reason, alternatives, recipe.keepsBaseData()));
        }
        return out;
    }

    static List<OpenForgeScreenPacket.CastOption> castOptions(SmithsForgeBlockEntity forge) {
        // Empty when casting is off, which matches castIngots refusing every request then.
        if (!ServerConfig.get(ServerConfig.CASTING_ENABLED)) {
            return List.of();
        }
        int available = forge.availableUnits();
        // Each option shows how many whole pieces fit, using integer division: 50 units at 9 each
        // gives 5.
        return forge.familyData().map(f -> f.casting().offered(ServerConfig.get(ServerConfig.CASTING_ALLOW_NUGGETS))
                .stream().map(o -> new OpenForgeScreenPacket.CastOption(new ItemStack(o.item()), o.unitsEach(),
                        available / o.unitsEach())).toList()).orElse(List.of());
    }

    // ------------------------------------------------------------------ shared

    @Nullable
    private static SmithingSession owned(ServerPlayer player, int sessionId) {
        // Null both for an unknown id and for a session owned by someone else.
        SmithingSession session = SESSIONS.get(sessionId);
        return session != null && session.playerId.equals(player.m_20148_()) ? session : null;
    }

    /** The session's forge, if it still stands and the player can still reach it. */
    @Nullable
    private static SmithsForgeBlockEntity forge(ServerPlayer player, SmithingSession session) {
        ServerLevel level = player.m_284548_();
        // The dimension is checked first so the position is never looked up in the wrong level;
        // reach is checked before the block entity is read.
        if (!level.m_46472_().equals(session.dimension) || !WorkLeases.inReach(player, session.pos)) {
            return null;
        }
        return level.m_7702_(session.pos) instanceof SmithsForgeBlockEntity forge ? forge : null;
    }

    /** Ends a session and tells its player, with the reason (empty closes silently). */
    private static void close(SmithingSession session, Component reason, @Nullable MinecraftServer server) {
        // drop runs first, so the session is gone before any packet goes out. The player is looked
        // up on the server by the stored UUID, so a player who is offline, or a null server, gets
        // nothing.
        drop(session, server);
        ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(session.playerId);
        if (player != null) {
            send(player, new CloseSessionPacket(session.id, reason));
        }
    }

    /**
     * Closes every session of this player with the given reason; openForge passes an empty one.
     */
    private static void end(ServerPlayer player, Component reason) {
        for (SmithingSession session : List.copyOf(SESSIONS.values())) {
            if (session.playerId.equals(player.m_20148_())) {
                close(session, reason, player.f_8924_);
            }
        }
    }

    /** Removes the session and unlocks its forge, if that forge is still its own. */
    private static void drop(SmithingSession session, @Nullable MinecraftServer server) {
        // Removed first, so the session is gone even when the forge can no longer be found.
        SESSIONS.remove(session.id);
        // With no server or no level for the dimension, the forge is left untouched.
        ServerLevel level = server == null ? null : server.m_129880_(session.dimension);
        // The lock is released only when sessionOwner matches this session's player, so a forge
        // locked by someone else since then keeps that lock.
        if (level != null && level.m_7702_(session.pos) instanceof SmithsForgeBlockEntity forge
                && session.playerId.equals(forge.sessionOwner())) {
            forge.lock(null);
        }
    }

    /**
     * Every key sits under message.immersive_smithing.; message("cast_done", count, name) becomes
     * message.immersive_smithing.cast_done with two arguments.
     */
    private static Component message(String key, Object... args) {
        return Component.m_237110_("message.immersive_smithing." + key, args);
    }

    private static void send(ServerPlayer player, Object packet) {
        // Goes to this one player only.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
