package de.zalvitro.showit;

import java.awt.Color;

/**
 * Colors for the plot.
 */
public class ColorEnum extends Enum {
	/** Colorless, keep current drawing settings. */
	public final static ColorEnum
		AS_IS = new ColorEnum("- as is -",null),
	
	/** Use different colors automatically picked for different sources. */
		AUTOMATIC = new ColorEnum("- automatic -",null),
	
	/** Use the special color given together with this symbol. */
		SPECIAL = new ColorEnum("- special -",null),
	
		BLUE = new ColorEnum("blue", Color.blue),
		RED = new ColorEnum("red", Color.red),
		GREEN = new ColorEnum("green", Color.green),
		ORANGE = new ColorEnum("orange", Color.orange),
		BLACK = new ColorEnum("black", Color.black),
		DARK_GRAY = new ColorEnum("dark gray", Color.darkGray),
		GRAY = new ColorEnum("gray", Color.gray),
		LIGHT_GRAY = new ColorEnum("light gray", Color.lightGray),
		CYAN = new ColorEnum("cyan", Color.cyan),
		MAGENTA = new ColorEnum("magenta", Color.magenta),
		PINK = new ColorEnum("pink", Color.pink);
	
	/**
	 * An array containing all colors; the first three entries are {@link #AS_IS}, {@link #AUTOMATIC}
	 * and {@link #SPECIAL}.
	 */
	static ColorEnum[] COLORS = {
		AS_IS,
		AUTOMATIC,
		SPECIAL,
		BLUE, RED, GREEN, ORANGE, BLACK, DARK_GRAY, GRAY, LIGHT_GRAY, CYAN, MAGENTA, PINK
	};
	
	/** @serial */
	Color color;
	
	/**
	 * Private, so only the constants above exist. AS_IS, AUTOMATIC and SPECIAL carry a null color;
	 * DrawSettings picks automatic colors from COLORS index 3 on, so these three must stay first
	 * there.
	 */
	private ColorEnum(String name, Color color) {
		super(name);
		this.color = color;
	}
}
