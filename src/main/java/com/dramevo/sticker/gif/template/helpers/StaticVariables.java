package com.dramevo.sticker.gif.template.helpers;

/**
 * Sizes shared by the editor and the share screen: the shown picture, the GIF frames, and the
 * time each frame stays, in ms.
 */
public class StaticVariables {
    public static int IMAGE_WIDTH;
    public static int IMAGE_HEIGHT;
    /** The shorter GIF side; the longer one follows the picture's ratio. */
    public static final int GIF_SIZE = 400;
    public static int GIF_WIDTH = GIF_SIZE;
    public static int GIF_HEIGHT = GIF_SIZE;
    public static int TIME_BETWEEN_IMAGES = 150;
}
