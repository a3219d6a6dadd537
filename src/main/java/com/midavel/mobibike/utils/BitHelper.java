/*
 * Static helpers that test, set and clear bit flags in an int with plain bitwise operators.
 */
package com.midavel.mobibike.utils;

/**
 * 这是一个bit位操作的工具类，使用各种位操作以完成某些高效的操作。请不要使用位字符串操作，那样是很慢的。
 *
 *
 */
public class BitHelper {

    /** 判断该掩码是否被设置 */
    public static boolean isSet(int flags, int mask) {
        // True only when every bit of mask is set in flags; a mask of 0 always gives true.
        return (flags & mask) == mask;
    }

    /** 返回设置掩码后的新掩码 */
    public static int set(int flags, int mask) {
        return flags | mask;
    }

    /** 返回取消掩码设置后的新掩码 */
    public static int clear(int flags, int mask) {
        return (~mask) & flags;
    }

    /**
     * Prints false, then 31 (0xF | 0x10), then 15 once bit 0x10 is cleared again.
     */
    public static void main(String[] args) {
        int a = 0xF;
        int b = 0x10;
        System.out.println(BitHelper.isSet(a, b));
        a = BitHelper.set(a, b);
        System.out.println(a);
        a = BitHelper.clear(a, b);
        System.out.println(a);


    }
}
