package com.dornevan.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jaredrummler.cyanea.Cyanea;

import java.util.Locale;

/**
 * Colour helpers.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** A drawable filled with the current theme's primary colour, e.g. for an action bar. */
    public static Drawable convertCyaneaToDrawable() {
        return new ColorDrawable(Cyanea.getInstance().getPrimary());
    }

    /**
     * A colour string as the server and tasks keep it ("RRGGBB", "#RRGGBB", "#AARRGGBB" or with a
     * "0x" prefix) in the "#RRGGBB"/"#AARRGGBB" form Color.parseColor takes. Null, empty or
     * unreadable strings give white.
     */
    public static String getQuatenusColor(String color) {
        if (color == null) {
            return "#FFFFFF";
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if ((hex.length() != 6 && hex.length() != 8) || !hex.matches("[0-9a-fA-F]+")) {
            return "#FFFFFF";
        }
        return "#" + hex.toUpperCase(Locale.US);
    }

    /** The colour int of a colour string in any form {@link #getQuatenusColor} reads. */
    public static int stringColorToRGB(String color) {
        return Color.parseColor(getQuatenusColor(color));
    }

    /** An Android colour as "#AARRGGBB". */
    public static String convertAndroidColor(int color) {
        return String.format(Locale.US, "#%08X", color);
    }

    /** An Android colour as a task colour, "#RRGGBB" (alpha dropped). */
    public static String convertAndroidColorToQuatenusColor(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /** Black or white, whichever reads better on the colour (by perceived brightness). */
    public static int contrastColor(int color) {
        int yiq = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return yiq >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Black or white for a text on a hex colour ("RRGGBB", with or without '#', or "AARRGGBB"),
     * by perceived brightness. An unreadable string gives black.
     */
    public static int contrastColorWithRGBCriteria(String hexColor) {
        if (hexColor == null) {
            return Color.BLACK;
        }
        String hex = hexColor.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 8) {
            hex = hex.substring(2);
        }
        try {
            return contrastColor(0xFF000000 | Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            return Color.BLACK;
        }
    }

    /**
     * Black or white for a text on the colour, by HSV: black on bright colours that are either
     * pale or of a light hue (yellow to cyan), white otherwise.
     */
    public static int contrastColorWithHSVCriteria(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float hue = hsv[0];
        float saturation = hsv[1];
        float value = hsv[2];
        boolean lightHue = hue >= 40f && hue <= 200f;
        if (value >= 0.75f && (saturation < 0.5f || lightHue)) {
            return Color.BLACK;
        }
        return Color.WHITE;
    }

    /** HSL lightness of the colour, from 0 (black) to 1 (white). */
    public static float getLightness(int color) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        return (max + min) / 2f;
    }

    /** True for a colour on which light content reads better (lightness below one half). */
    public static boolean isDark(int color) {
        return getLightness(color) < 0.5f;
    }
}
