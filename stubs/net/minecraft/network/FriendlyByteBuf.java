// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a self-contained growable byte buffer (no netty) with separate
// reader and writer indexes; everything written reads back in the same order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagBinary;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /** An empty buffer to write into. */
    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    /** A buffer holding {@code bytes}, ready to read. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    // ---- buffer state ----

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** The bytes not yet read (a copy). */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    private void ensure(int more) {
        if (writerIndex + more > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + more));
        }
    }

    private void need(int n) {
        if (readableBytes() < n) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    // ---- plain values ----

    public FriendlyByteBuf writeByte(int v) {
        ensure(1);
        data[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(v >> shift);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int k = 0; k < 4; k++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public FriendlyByteBuf writeLong(long v) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (v >> shift));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int k = 0; k < 8; k++) v = v << 8 | readByte() & 0xFFL;
        return v;
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        need(into.length);
        System.arraycopy(data, readerIndex, into, 0, into.length);
        readerIndex += into.length;
        return this;
    }

    // ---- var ints ----

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int m_130242_() {
        int v = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }

    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte((int) v);
    }

    public long m_130258_() {
        long v = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return v;
    }

    // ---- byte arrays ----

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /**
     * Oversized lengths throw a plain RuntimeException here; the game throws netty's
     * DecoderException, as it also does for strings in m_130136_.
     */
    public byte[] m_130101_(int maxLength) {
        int n = m_130242_();
        if (n < 0 || n > maxLength) {
            throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + maxLength);
        }
        byte[] out = new byte[n];
        readBytes(out);
        return out;
    }

    // ---- strings ----

    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        if (bytes < 0 || bytes > maxLength * 3) {
            throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed ("
                    + bytes + " > " + maxLength * 3 + ")");
        }
        byte[] raw = new byte[bytes];
        readBytes(raw);
        String s = new String(raw, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length()
                    + " > " + maxLength + ")");
        }
        return s;
    }

    // ---- game values ----

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /**
     * Written as three big-endian ints (12 bytes), whereas the game packs the position into one
     * long.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeInt(pos.m_123341_());
        writeInt(pos.m_123342_());
        return writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130083_(Component component) {
        return m_130072_(Component.Serializer.toJson(component), 262144);
    }

    public Component m_130238_() {
        return Component.Serializer.fromJson(m_130136_(262144));
    }

    /** A compound, or null (written as an end tag). */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) {
            return writeByte(0);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            TagBinary.write(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writeBytes(bytes.toByteArray());
    }

    @Nullable
    public CompoundTag m_130260_() {
        // No size accounting here; the game reads this through an NbtAccounter capped at 2 MiB and
        // rejects larger tags.
        need(1);
        if (data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        ByteArrayInputStream bytes = new ByteArrayInputStream(data, readerIndex, readableBytes());
        int before = bytes.available();
        try (DataInputStream in = new DataInputStream(bytes)) {
            Tag tag = TagBinary.read(in);
            readerIndex += before - bytes.available();
            if (!(tag instanceof CompoundTag c)) {
                throw new RuntimeException("Expected a compound tag, got type " + tag.m_7060_());
            }
            return c;
        } catch (IOException e) {
            throw new RuntimeException("Bad NBT in buffer", e);
        }
    }

    /** An item stack: present flag, item id, count, tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            return writeBoolean(false);
        }
        writeBoolean(true);
        // The item goes as its registry name string, whereas the game writes its numeric registry
        // id as a VarInt.
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        // The tag is always sent here; the game sends it only for items that can be damaged or
        // that ask to share their tag, and otherwise writes null.
        return m_130079_(stack.m_41783_());
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        ItemStack stack = new ItemStack(item, readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    // ---- collections ----

    public <T> void m_236828_(Collection<T> collection, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(collection.size());
        for (T element : collection) {
            writer.accept(this, element);
        }
    }

    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) {
        int n = m_130242_();
        C out = factory.apply(n);
        for (int k = 0; k < n; k++) {
            out.add(reader.apply(this));
        }
        return out;
    }

    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        return m_236838_(ArrayList::new, reader);
    }

    @Override
    public String toString() {
        return "FriendlyByteBuf(ridx: " + readerIndex + ", widx: " + writerIndex + ")";
    }
}
