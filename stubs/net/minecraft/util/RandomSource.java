// Stand-in for Minecraft 1.20.1's RandomSource: only the members this mod calls, on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** nextLong */
    long m_188505_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}
