/*
 * Builds random permutations and random index selections by drawing one number below the count of
 * possible outcomes and decoding it digit by digit in a mixed radix. randomArray turns a value in
 * [0, len!) into a permutation, which randomList applies to a list in place. randomSelected draws
 * distinct indices and splits the draw when the radix product would overflow a Long.
 */
package com.ixtafen.util

import kotlin.jvm.JvmStatic
import kotlin.random.Random

object RandomUtil {

    @JvmStatic
    @JvmOverloads
    fun <T> randomListBySeed(list: ArrayList<T>, seed: Long = System.currentTimeMillis(), offset: Int = 0): ArrayList<T> {
        // Equal seeds and equal sizes give the same order.
        return randomList(list, offset) {
            createRandom(seed, getPlus(list.size - offset))
        }
    }

    @JvmStatic
    fun randomArrayBySeed(len: Int, seed: Long): IntArray {
        return randomArray(len, createRandom(seed, getPlus(len)))
    }

    @JvmStatic
    @JvmOverloads
    fun <T> randomList(list: ArrayList<T>, offset: Int = 0, createRandomValue: (randomSize: Long) -> Long): ArrayList<T> {
        // 20! is the largest factorial that fits in a Long, so longer tails are returned
        // unshuffled; offset must not exceed list.size.
        if(list.size - offset > 20) return list //TODO 只对20以内的大小做随机排列，其他情况先不管

        val randomValue = createRandomValue(getPlus(list.size - offset))
        val orderList = randomArray(list.size - offset, randomValue)
        // Reads come from this copy, so writes into list cannot affect later reads; items before
        // offset stay where they are.
        val arrayClone = ArrayList<T>(list)
        for(i in offset until list.size){
            list[i] = arrayClone[orderList[i - offset] + offset]
        }
        return list
    }

    @JvmStatic
    fun randomArray(len: Int, randomValue: Long): IntArray {
        val result = IntArray(len) { 0 }
        val used = BooleanArray(len) { false } //索引是否已被使用

        var value = randomValue
        // Digit i is taken in base len - i and picks the index-th still unused slot, which
        // receives i. For len 3 and value 4: 4 % 3 = 1 puts 0 in slot 1, 1 % 2 = 1 puts 1 in slot
        // 2, and the last digit 0 puts 2 in slot 0, giving [2, 0, 1].
        for(i in 0 until len){
            val needRandom = len - i // 还有多少个需要排列

            // 按阶乘进制逐位取出当前位，作为在未使用索引中的序号
            val index = (value % needRandom).toInt()
            value /= needRandom

            var indexNotUsed = index
            for(j in 0 until len){
                if(!used[j]){
                    if(indexNotUsed == 0){ //找到了对应的index
                        result[j] = i
                        used[j] = true
                        break
                    }
                    indexNotUsed -= 1
                }
            }
        }

        return result
    }

    private inline fun getPlus(len: Int): Long {
        //计算 factorial(len)
        var result = 1.toLong()
        for(i in 2..len){
            result *= i
        }
        return result
    }

    // 用种子生成 [0, upper) 范围内的随机数
    @JvmStatic
    fun createRandom(seed: Long, upper: Long): Long {
        return Random(seed).nextLong(upper)
    }

    @JvmStatic
    fun randomSelected(totalCount: Int, selectedCount: Int): IntArray {
        val selectedArray = randomSelected(totalCount, selectedCount, 0, IntArray(selectedCount)) { System.currentTimeMillis() }

        val used = BooleanArray(totalCount) { false }
        val result = IntArray(selectedCount)
        // Maps each digit to the digit-th unused index, so digits [1, 1] over five items give [1,
        // 2]; the results are distinct and in selection order.
        for(i in 0 until selectedCount){
            val indexNotUsed1 = selectedArray[i]
            var indexNotUsed2 = indexNotUsed1
            for(j in 0 until totalCount){
                if(used[j]) continue

                if(indexNotUsed2 == 0){
                    result[i] = j
                    used[j] = true
                    break
                }
                indexNotUsed2 -= 1
            }
        }

        return result
    }

    /**
     * Digit k is below totalCount - k and counts positions among still unused indices. The radix
     * product grows while Long.MAX_VALUE divided by it stays above the next radix, and the rest is
     * then drawn recursively from the remaining m. For 5 choose 2, mult = 20, and a draw of 13
     * gives digits 3 and 2.
     */
    private fun randomSelected(totalCount: Int, selectedCount: Int, arrayOffset: Int, selectedArray: IntArray, seedCallback: () -> Long): IntArray {
        var divide = Long.MAX_VALUE
        var mult = 1L
        var i = 0
        var m = totalCount
        while(true){
            divide /= m
            mult *= m
            m -= 1
            i += 1
            if(!(divide > m && i < selectedCount)) break
        }

        var randomValue = createRandom(seedCallback(), mult)
        var arr = arrayOffset
        for(k in totalCount downTo m + 1){
            selectedArray[arr++] = (randomValue % k).toInt()
            randomValue /= k
        }

        if(i < selectedCount){ //乘积将要溢出时还没选够，递归选剩下的
            randomSelected(m, selectedCount - i, arr, selectedArray, seedCallback)
        }

        return selectedArray
    }

}
