/*
 * Holds constant tables of animation frames for unlocking. mUnlockLoadingAnimRes lists 33 drawable
 * resources in order, anim_001_00000 to anim_001_00032. mUnlockEndAnimRes lists 22 literal
 * integers. Each table has a duration constant of 30 beside it. Nothing in this class reads these
 * values; it only stores them as public statics.
 */
package com.midavel.mobibike;

public class HardCodeResource {

    public static final int mUnlockLoadingAnimDuration = 30;
    /**
     * Frame order follows the numeric suffix; adding or removing a frame changes the array length
     * that any loop over it sees.
     */
    public final static int[] mUnlockLoadingAnimRes = new int[]{
            R.drawable.anim_001_00000,
            R.drawable.anim_001_00001,
            R.drawable.anim_001_00002,
            R.drawable.anim_001_00003,
            R.drawable.anim_001_00004,
            R.drawable.anim_001_00005,
            R.drawable.anim_001_00006,
            R.drawable.anim_001_00007,
            R.drawable.anim_001_00008,
            R.drawable.anim_001_00009,
            R.drawable.anim_001_00010,
            R.drawable.anim_001_00011,
            R.drawable.anim_001_00012,
            R.drawable.anim_001_00013,
            R.drawable.anim_001_00014,
            R.drawable.anim_001_00015,
            R.drawable.anim_001_00016,
            R.drawable.anim_001_00017,
            R.drawable.anim_001_00018,
            R.drawable.anim_001_00019,
            R.drawable.anim_001_00020,
            R.drawable.anim_001_00021,
            R.drawable.anim_001_00022,
            R.drawable.anim_001_00023,
            R.drawable.anim_001_00024,
            R.drawable.anim_001_00025,
            R.drawable.anim_001_00026,
            R.drawable.anim_001_00027,
            R.drawable.anim_001_00028,
            R.drawable.anim_001_00029,
            R.drawable.anim_001_00030,
            R.drawable.anim_001_00031,
            R.drawable.anim_001_00032
    };

    public static final int mUnlockEndAnimDuration = 30;
    /**
     * These entries are raw integers rather than R references, so they do not follow changes to
     * the generated resource table.
     */
    public final static int[] mUnlockEndAnimRes = new int[]{
            2130837712,
            2130837714,
            2130837716,
            2130837718,
            2130837720,
            2130837722,
            2130837724,
            2130837726,
            2130837728,
            2130837730,
            2130837732,
            2130837734,
            2130837736,
            2130837738,
            2130837695,
            2130837696,
            2130837698,
            2130837700,
            2130837702,
            2130837704,
            2130837706,
            2130837708
    };
}
