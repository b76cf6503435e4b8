package com.fendevia;

/**
 * A background gradient from a start to an end colour, with the text colour that reads on both.
 */
public class GradientColor {
	final int colorS;
	private final int colorE;
	private final int textColor;

	public GradientColor(int colorS, int colorE, int textColor) {
		this.colorS = colorS;
		this.colorE = colorE;
		this.textColor = textColor;
	}

	public int getColorE() {
		return colorE;
	}

	public int getTextColor() {
		return textColor;
	}
}
