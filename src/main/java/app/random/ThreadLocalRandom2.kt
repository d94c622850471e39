/*
 * Gives each thread its own Random, created through a ThreadLocal the first time that thread uses
 * it.
 */
package app.random

import java.util.Random

class ThreadLocalRandom2 : JavaRandomBase() {
    private class RandomHolder : ThreadLocal<Random>() { override fun initialValue() = Random() }
    override val random: Random get() = randomHolder.get()
    private val randomHolder = RandomHolder()
}
