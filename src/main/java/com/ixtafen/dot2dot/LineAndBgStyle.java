/*
 * Pairs a line mode with a background colour for each style; NORMAL is the only style with plain
 * lines, and isBlack checks the background.
 */
package com.ixtafen.dot2dot;

enum LineAndBgStyle {
  NORMAL(LineStyle.NORMAL, BgStyle.WHITE),
  WHITE(LineStyle.GRADIENT_PER_LINE, BgStyle.WHITE),
  WHITE2(LineStyle.GRADIENT_UNIVERSAL, BgStyle.WHITE),
  BLACK(LineStyle.GRADIENT_PER_LINE, BgStyle.BLACK),
  BLACK2(LineStyle.GRADIENT_UNIVERSAL, BgStyle.BLACK);

    LineAndBgStyle(LineStyle line, BgStyle bg) {
      this.line = line;
      this.bg = bg;
    }

    LineStyle line;
    BgStyle bg;

    public boolean isBlack() {
      return bg == BgStyle.BLACK;
    }

    enum LineStyle {
      NORMAL,
      GRADIENT_PER_LINE,
      GRADIENT_UNIVERSAL
    }
    enum BgStyle {
      WHITE,
      BLACK
    }
}
