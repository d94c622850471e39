/*
 * Forwards each random-number call to the Random returned by the abstract random property. That
 * property is read anew on every call, so a subclass decides which instance serves each call.
 */
package app.random

import java.util.Random

/**
 * Implementation of [AccountCore] that delegates all operations to a [Random].
 */
abstract class JavaRandomBase : AccountCore() {
    abstract val random: Random

    /**
     * Keeps the top bitCount bits of one nextInt; for bitCount 8 that is the value shifted right
     * by 24 without sign.
     */
    override fun nextBits(bitCount: Int): Int =
        takeUpperBits(random.nextInt(), bitCount)

    override fun nextInt(): Int =
        random.nextInt()

    override fun nextInt(until: Int): Int =
        random.nextInt(until)

    override fun nextLong(): Long =
        random.nextLong()

    override fun nextBoolean(): Boolean =
        random.nextBoolean()

    override fun nextFloat(): Float =
        random.nextFloat()

    override fun nextDouble(): Double =
        random.nextDouble()

    override fun nextBytes(array: ByteArray): ByteArray {
        random.nextBytes(array)
        return array
    }
}
