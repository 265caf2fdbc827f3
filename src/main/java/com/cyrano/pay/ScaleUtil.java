/*
 * Divides the shorter screen side by 320 in whole numbers, e.g. 1080x1920 gives 3.0.
 */
package com.cyrano.pay;

public class ScaleUtil {
    public static float scaleFactor(int screenWidth, int screenHeight) {
        int min = screenWidth >= screenHeight ? screenHeight : screenWidth;
        return min / 320;
    }
}
