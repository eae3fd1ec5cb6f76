package de.zalvitro.showit;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ViewSettings { // view settings
  private View target;

  boolean isTitleVisible, isVariablesLegendVisible, isDataSourcesLegendVisible;
  String title; // title
  // font size for display
  int fontSize;
  // foreground
  boolean foregroundEnabled;
  Color foregroundColor;
  // background
  boolean backgroundEnabled;
  Color backgroundColor;
  // variable names legend display mode
  boolean variablesOverDataSources;

  /**
   * Leaves target null, so apply() would throw. Holds only copied values, as ViewDialog's
   * snapshot.
   */
  ViewSettings() { // empty shell
  }

  ViewSettings(View t) {
    target = t;
    setToDefault();
  }

  /**
   * A fontSize of 10 lies within the 6..36 range ViewDialog enforces.
   */
  void setToDefault() {
    // title
    isTitleVisible = true;
    title = "A Plot";
    // font sizes
    fontSize = 10;
    // foreground
    foregroundEnabled = false;
    foregroundColor = Color.black;
    // background
    backgroundEnabled = true;
    backgroundColor = Color.white;
    // variables legend display
    isVariablesLegendVisible = true;
    // data sources legend display
    isDataSourcesLegendVisible = true;
  }

  void fileOut(ObjectOutputStream s) throws IOException {
  }

  void fileIn(ObjectInputStream s) throws IOException {
  }

  Color getForeground() {
    // null means no custom color is in use. The stored color stays in place while disabled.
    return foregroundEnabled ? foregroundColor : null;
  }

  Color getBackground() {
    return backgroundEnabled ? backgroundColor : null;
  }

  /**
   * Color objects are immutable, so sharing the references does not tie the two instances
   * together.
   */
  void copySettingsFrom(ViewSettings other) {
    // title
    isTitleVisible = other.isTitleVisible;
    title = other.title;
    // font sizes
    fontSize = other.fontSize;
    // foreground
    foregroundEnabled = other.foregroundEnabled;
    foregroundColor = other.foregroundColor;
    // background
    backgroundEnabled = other.backgroundEnabled;
    backgroundColor = other.backgroundColor;
    // variables legend
    isVariablesLegendVisible = other.isVariablesLegendVisible;
    // data sources legend
    isDataSourcesLegendVisible = other.isDataSourcesLegendVisible;
    // variable names legend display mode
    variablesOverDataSources = other.variablesOverDataSources;
  }

  void apply() {
    target.applySettings();
  }

}
