/*
 * Defines a fixed set of named size presets, each holding an index, a line width, a marker scale
 * and a bar width.
 */
package de.zalvitro.showit;

public class SizeEnum extends Enum { // common marker and line sizes
  public static final SizeEnum AS_IS = new SizeEnum("- as is -", -1, 0.0f, 0.0, 0);
  public static final SizeEnum TINY = new SizeEnum("tiny", 0, 0.5f, 0.6, 2);
  public static final SizeEnum SMALL = new SizeEnum("small", 1, 1.0f, 0.8, 3);
  public static final SizeEnum NORMAL = new SizeEnum("normal", 2, 2.0f, 1.0, 6);
  public static final SizeEnum BIG = new SizeEnum("big", 3, 3.5f, 1.3, 9);
  public static final SizeEnum HUGE = new SizeEnum("huge", 4, 5.0f, 1.6, 15);

  static final SizeEnum[] SIZES = {AS_IS, TINY, SMALL, NORMAL, BIG, HUGE};
  final int sizeIndex;
  final float lineWidth;
  final double markerSize;
  final int barWidth;

  private SizeEnum(String name, int index, float line, double marker, int bar) {
    super(name);
    sizeIndex = index;
    lineWidth = line;
    markerSize = marker;
    barWidth = bar;
  }
}
