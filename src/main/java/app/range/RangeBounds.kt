/*
 * Describes a closed range by its start and inclusive end, with static helpers that test
 * membership inclusively at both ends and treat start greater than end as empty.
 */
package app.range

interface RangeBounds<T : Comparable<T>> {
    val start: T

    val endInclusive: T

    abstract class RangeHelpers {

        companion object {

            @JvmStatic
            fun <T : Comparable<T>> contains(range: RangeBounds<T>, value: T): Boolean {
                return value >= range.start && value <= range.endInclusive
            }

            @JvmStatic
            fun <T : Comparable<T>> isEmpty(range: RangeBounds<T>): Boolean {
                return range.start > range.endInclusive
            }
        }
    }
}
