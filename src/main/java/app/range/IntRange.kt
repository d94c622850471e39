/*
 * Defines an Int range with step 1 that also exposes its ends through RangeBounds; all empty
 * ranges compare equal and share the hash -1.
 */
package app.range

class IntRange(start: Int, endInclusive: Int) : IntProgression(start,endInclusive,1), RangeBounds<Int> {

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            return isEmpty() && other.isEmpty() || first == other.first && last == other.last
        }
        return false
    }

    /**
     * For a non-empty range the hash mixes both ends, e.g. 3..5 gives 31*3+5 = 98.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override val start:Int
            get()=first

    override val endInclusive:Int
            get() =last

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
