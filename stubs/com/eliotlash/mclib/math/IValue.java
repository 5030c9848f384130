// Stand-in for mclib's IValue (bundled with GeckoLib): a number that can be read.
package com.eliotlash.mclib.math;

public interface IValue {
    double get();
}
