package com.dornevan.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a colour for a key from a fixed palette, the same key always getting the same colour
 * (e.g. for letter avatars).
 */
public final class ColorGenerator {

	/** Material Design palette, 300 shades. */
	public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
			0xffe57373, // red
			0xfff06292, // pink
			0xffba68c8, // purple
			0xff9575cd, // deep purple
			0xff7986cb, // indigo
			0xff64b5f6, // blue
			0xff4fc3f7, // light blue
			0xff4dd0e1, // cyan
			0xff4db6ac, // teal
			0xff81c784, // green
			0xffaed581, // light green
			0xffffb74d, // orange
			0xffff8a65, // deep orange
			0xffa1887f, // brown
			0xff90a4ae  // blue grey
	));

	private final List<Integer> colors;

	private ColorGenerator(List<Integer> colors) {
		this.colors = colors;
	}

	/** The palette colour of the key (by its hash code); a null key gets the first colour. */
	public int getColor(Object key) {
		if (key == null)
			return colors.get(0);
		return colors.get(Math.abs(key.hashCode() % colors.size()));
	}
}
