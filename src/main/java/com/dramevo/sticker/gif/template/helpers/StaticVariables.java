package com.dramevo.sticker.gif.template.helpers;

/**
 * Sizes shared by the editor and the share screen: the shown picture, the GIF frames, and the
 * time each frame stays, in ms.
 */
public class StaticVariables {
    public static int IMAGE_WIDTH;
    public static int IMAGE_HEIGHT;
    public static int GIF_WIDTH = 400;
    public static int GIF_HEIGHT = 400;
    public static int TIME_BETWEEN_IMAGES = 150;
}
