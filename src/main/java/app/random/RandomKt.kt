package app.random

/**
 * Returns the upper [bitCount] bits of [value], or 0 when [bitCount] is 0.
 */
fun takeUpperBits(value: Int, bitCount: Int): Int =
    ((value.toUInt() shr (32 - bitCount)).toInt() and ((-bitCount) shr 31))

fun rangeEmptyMessage(from: Any, until: Any): String = "Random range is empty: [$from, $until)."

/**
 * Index of the highest set bit of [value], or -1 for 0.
 */
fun floorLog2(value: Int) = 31 - Integer.numberOfLeadingZeros(value)


/**
 * Ranges are half-open [from, until), so equal bounds count as empty.
 */
fun checkRangeInt(from: Int, until: Int) { if (until <= from) throw IllegalArgumentException(rangeEmptyMessage(from, until)) }
fun checkRangeLong(from: Long, until: Long) { if (until <= from) throw IllegalArgumentException(rangeEmptyMessage(from, until)) }
/**
 * Written as !(until > from) so that a NaN bound also throws.
 */
fun checkRangeDouble(from: Double, until: Double) { if (!(until > from)) throw IllegalArgumentException(rangeEmptyMessage(from, until)) }
