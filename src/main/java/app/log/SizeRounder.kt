/*
 * Forces sizes to even numbers: roundUpToEven(2.6) rounds to 3 and then gives 4, while
 * roundDownToEven(7) gives 6.
 */
package app.log

object SizeRounder {
    
    fun roundUpToEven(value: Float): Int {
        var result = Math.rint(value.toDouble()).toInt()
        if (result and 1 == 1) result++
        return result
    }
    
    fun roundDownToEven(value: Int): Int {
        return if (value and 1 == 1) value - 1 else value
    }
}
