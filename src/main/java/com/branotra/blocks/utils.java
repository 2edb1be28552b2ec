package com.branotra.blocks;

/*
 * This is a general purpose class to provide utility functions
 */
public class utils
{
    /* Sleep function that just does a wait and ignores any interruptions */
    public static boolean mySleep(long time)
    {
        // Returns true only when the full sleep completed; an interrupt or any other exception
        // yields false.
        boolean ret = false;
        try {
            Thread.sleep(time);
            ret = true;
        } catch(Exception e) {};

        return ret;
    }

    public static int parseInt(String text) {

        // Unparseable or null text yields -1, so callers cannot tell a failure from a real -1.
        int ret = -1;
        try {
            ret = Integer.parseInt(text);
        } catch(NumberFormatException e) {

            /* returned value stays the same as it was initialised */
        }

        return ret;
    }

    public static float parseFloat(String text) {

        // Leading and trailing whitespace is accepted; bad text yields -1, and null text throws.
        float ret = -1;
        try {
            ret = Float.valueOf(text.trim());
        } catch(NumberFormatException e) {

            /* returned value stays the same as it was initialised */
        }

        return ret;
    }

}
