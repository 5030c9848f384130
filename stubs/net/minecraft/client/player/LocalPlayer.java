// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import org.jetbrains.annotations.Nullable;

/**
 * The client's own player. The host makes it in the client level and hands it to Minecraft.setPlayer.
 */
public class LocalPlayer extends AbstractClientPlayer {
    @Nullable private InteractionHand swingingArm;
    private int swings;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Swings the arm of that hand. */
    public void m_6674_(InteractionHand hand) {
        // Only records the hand and counts swings, while Minecraft's LocalPlayer also starts the
        // swing animation and sends a swing packet.
        swingingArm = hand;
        swings++;
    }
}
