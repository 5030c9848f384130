// Stand-in for mclib's Constant (bundled with GeckoLib): a fixed IValue.
package com.eliotlash.mclib.math;

public class Constant implements IValue {
    private double value;

    public Constant(double value) {
        this.value = value;
    }

    @Override
    public double get() {
        return value;
    }

    public void set(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
