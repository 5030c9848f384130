/*
 * Server-side gate and writer for engraving a maker's mark. open checks the rules, remembers which
 * anvil, if any, the player used, and sends the client a copy of the piece. sign later rechecks
 * everything against the live inventory slot, trims the text, engraves it, and plays a stamp work
 * event at the remembered anvil. ANVILS links the two calls for each player, and refusal holds the
 * rules both of them apply.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.OpenMakersMarkPacket;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Engraving a finished piece: a smith may sign only pieces they made, that are not faulty, and
 * (unless resigning is allowed) not yet signed.
 */
public final class SigningService {

    /** The anvil each player opened signing at, where the stamp is struck. */
    private static final Map<UUID, BlockPos> ANVILS = new ConcurrentHashMap<>();

    public static boolean canSign(ItemStack stack, ServerPlayer player) {
        // The config switch is checked first. Unlike sign, this gives the player no message when
        // signing is refused.
        return ServerConfig.get(ServerConfig.ENABLE_SIGNING) && refusal(stack, player) == null;
    }

    /** The message key that refuses this signing, or null when it may go ahead. */
    @Nullable
    private static String refusal(ItemStack stack, ServerPlayer player) {
        // The checks run in a fixed order, so a piece that is both someone else's and faulty
        // reports sign_not_yours. A stack without quality data is not treated as faulty.
        if (!player.m_20148_().equals(MakersMark.maker(stack))) {
            return "sign_not_yours";
        }
        if (QualityData.get(stack).map(QualityData::faulty).orElse(false)) {
            return "sign_faulty";
        }
        if (MakersMark.signed(stack) && !ServerConfig.get(ServerConfig.ALLOW_RESIGNING)) {
            return "sign_already";
        }
        return null;
    }

    /** Opens the maker's mark screen for the piece in {@code slot}, if it may be signed. */
    public static void open(ServerPlayer player, int slot, @Nullable BlockPos anvil) {
        final ItemStack piece = player.m_150109_().m_8020_(slot);
        if (!canSign(piece, player)) {
            return;
        }
        // A null anvil clears any earlier entry, so a later sign does not stamp at an anvil left
        // over from a previous opening.
        if (anvil != null) {
            ANVILS.put(player.m_20148_(), anvil.m_7949_());
        } else {
            ANVILS.remove(player.m_20148_());
        }
        // The packet carries a copy of the stack, which sign later compares against the live slot.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenMakersMarkPacket(slot, piece.m_41777_()));
    }

    /**
     * Engraves the piece in {@code slot} if it is still the piece the screen showed. The title
     * and lines are cut to the configured limits.
     */
    public static void sign(ServerPlayer player, int slot, ItemStack piece, String title, List<String> lines) {
        if (!ServerConfig.get(ServerConfig.ENABLE_SIGNING)) {
            return;
        }
        // A slot index from outside the inventory becomes the empty stack, which then fails as a
        // changed piece.
        final ItemStack current = slot >= 0 && slot < player.m_150109_().m_6643_()
                ? player.m_150109_().m_8020_(slot) : ItemStack.f_41583_;
        // Fails if the slot is now empty or if ItemStack.m_41728_ rejects the live stack against
        // the one sent back.
        if (current.m_41619_() || !ItemStack.m_41728_(current, piece)) {
            Feedback.fail(player, "sign_piece_changed");
            return;
        }
        final String refusal = refusal(current, player);
        if (refusal != null) {
            Feedback.fail(player, refusal);
            return;
        }
        final List<String> kept = new ArrayList<>();
        for (String line : lines) {
            // Lines past the configured count are dropped and each kept line is clipped. Blank
            // lines in the middle are kept; only trailing ones go below.
            if (kept.size() >= ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINES)) {
                break;
            }
            kept.add(clip(line, ServerConfig.get(ServerConfig.MAX_INSCRIPTION_LINE_LENGTH)));
        }
        // Trailing blank lines are dropped; an empty engraving is nothing to sign.
        while (!kept.isEmpty() && kept.get(kept.size() - 1).isBlank()) {
            kept.remove(kept.size() - 1);
        }
        final String name = clip(title.strip(), ServerConfig.get(ServerConfig.MAX_TITLE_LENGTH));
        if (name.isEmpty() && kept.isEmpty()) {
            // Returning here leaves the ANVILS entry in place and sends no message.
            return;
        }
        MakersMark.sign(current, name, kept);
        // The entry is removed even when no stamp plays. The block-entity check skips the event if
        // the anvil has gone.
        final BlockPos anvil = ANVILS.remove(player.m_20148_());
        if (anvil != null && player.m_284548_().m_7702_(anvil) instanceof SmithsAnvilBlockEntity) {
            WorkEvents.send(player.m_284548_(), anvil, WorkEvents.STAMP, player, InteractionHand.MAIN_HAND, 0,
                    StationLayout.ANVIL_WORK_CENTER, 1.0F, 0);
        }
        Feedback.info(player, "signed", current.m_41786_());
    }

    private static String clip(String text, int max) {
        // max counts chars, so a 40-char line with a limit of 32 keeps its first 32.
        return text.length() > max ? text.substring(0, max) : text;
    }

    private SigningService() {
    }
}
