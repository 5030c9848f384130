// Stand-in for Minecraft 1.20.1's numeric NBT tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte m_7060_() {
        return type;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    public int m_7047_() {
        // Float and double values truncate toward zero here; Minecraft floors them, so -1.5 gives
        // -1 here but -2 there.
        return value.intValue();
    }

    public long m_7046_() {
        return value.longValue();
    }

    public float m_7057_() {
        return value.floatValue();
    }

    public double m_7061_() {
        return value.doubleValue();
    }

    public byte m_7063_() {
        return value.byteValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + type;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
