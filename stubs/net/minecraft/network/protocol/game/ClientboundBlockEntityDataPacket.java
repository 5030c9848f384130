// Stand-in for Minecraft 1.20.1's ClientboundBlockEntityDataPacket: a block entity's position, type and update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    @Nullable
    private final CompoundTag tag;

    public ClientboundBlockEntityDataPacket(BlockPos pos, @Nullable CompoundTag tag) {
        // The position is dropped here; the game's packet keeps it, with the block entity type.
        this.tag = tag;
    }

    /** The packet for a block entity: its position and its update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag.m_128456_() ? null : tag);
    }

    @Nullable
    public CompoundTag m_131708_() {
        return tag;
    }
}
