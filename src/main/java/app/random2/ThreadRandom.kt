/*
 * Implements JavaRandomBase by forwarding each draw to ThreadLocalRandom, fetching the generator
 * on every call instead of keeping one in a field.
 */
package app.random2

import app.random.JavaRandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

// Random that always delegates to the calling thread's ThreadLocalRandom.
 class ThreadRandom : JavaRandomBase() {

    override val random: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(bound: Double): Double {
        return ThreadLocalRandom.current().nextDouble(bound)
    }

    /**
     * Bounds follow ThreadLocalRandom: origin is inclusive, bound is exclusive, and an origin not
     * below bound throws IllegalArgumentException. For example, nextInt(2, 5) yields 2, 3 or 4.
     */
    override fun nextInt(origin: Int, bound: Int): Int {
        return ThreadLocalRandom.current().nextInt(origin, bound)
    }

    override fun nextLong(bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(bound)
    }

    override fun nextLong(origin: Long, bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(origin, bound)
    }

}
