/*
 * Holds three static helpers on a Presentation: two return false unconditionally and one sets its
 * saved flag to true.
 */
package marimba.builder;

import marimba.gui.Presentation;

class BuilderFile {

  static final private boolean SAVE_FLAG = true;
  static final private boolean RESET_FLAG = false;

  static boolean cnvt1 (Presentation pres) {
    return false;
  }

  static void cnvt2 (Presentation pres) {
    pres.saved = SAVE_FLAG;
  }

  static boolean cnvt3() {
    return false;
  }
}
