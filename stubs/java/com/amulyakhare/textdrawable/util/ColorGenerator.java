// Stand-in for TextDrawable's ColorGenerator (Kotlin-companion form: ColorGenerator.Companion.getMATERIAL()): picks a colour from a palette.
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public class ColorGenerator {

    public static final Companion Companion = new Companion();

    private final int[] colors;
    private final Random random = new Random(System.currentTimeMillis());

    private ColorGenerator(int... colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }

    public static final class Companion {
        // Material design 300-weight hues.
        private final ColorGenerator material = new ColorGenerator(
                0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
                0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
                0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae);

        private Companion() {
        }

        public ColorGenerator getMATERIAL() {
            return material;
        }
    }
}
