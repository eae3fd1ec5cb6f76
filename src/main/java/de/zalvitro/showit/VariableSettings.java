/*
 * Holds the draw settings for one data variable. Dialogs name it by the accessor's string form,
 * and a reset gives automatic color, as-is marker and size, a solid line and no label.
 */
package de.zalvitro.showit;

class VariableSettings extends DrawSettings { // data variable draw settings
  transient DataAccessor variable;

  VariableSettings(DataAccessor accs, int i) {
    super(i);
    variable = accs;
  }

  @Override
  void setToDefault() { // no label
    label = null;
    setColor(ColorEnum.AUTOMATIC, null);
    markerSymbol = MarkerEnum.AS_IS;
    lineSymbol = LineEnum.SOLID;
    sizeSymbol = SizeEnum.AS_IS;
  }

  @Override
  String dialogTitle() {
    return "Variable: " + originalName();
  }

  @Override
  String originalName() {
    return variable.toString();
  }
}
