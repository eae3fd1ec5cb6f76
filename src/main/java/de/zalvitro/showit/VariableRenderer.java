/*
 * Renders table cells right-aligned, formatting numbers in US style with thousands grouping and a
 * fixed number of fraction digits.
 */
package de.zalvitro.showit;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

class VariableRenderer extends DefaultTableCellRenderer { // to render numbers right aligned
  NumberFormat formatter;
  Font myFont;

  VariableRenderer() {
    setHorizontalAlignment(RIGHT);
    formatter = NumberFormat.getInstance(Locale.US);
    formatter.setGroupingUsed(true);
  }

  /**
   * Setting min and max together makes every number show exactly this many decimals; with 2, the
   * value 1234.5 renders as 1,234.50.
   */
  void setDigits(int digits) {
    formatter.setMinimumFractionDigits(digits);
    formatter.setMaximumFractionDigits(digits);
  }

  void setMyFont(Font f) {
    myFont = f;
  }

  @Override
  public void setValue(Object value) {
    setFont(myFont);
    if (value instanceof Number)
      setText(formatter.format(value));
    else super.setValue(value);
  }
}
