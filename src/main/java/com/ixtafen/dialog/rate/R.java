package com.ixtafen.dialog.rate;

public final class R {
  private R() {}

  public static final class dimen {
    public static final int ixtafen_lib_rate_dp_16 = 0x7f0700d2;
    public static final int ixtafen_lib_rate_dp_8 = 0x7f0700d3;
    public static final int ixtafen_lib_rate_sp_12 = 0x7f0700d4;
    public static final int ixtafen_lib_rate_sp_14 = 0x7f0700d5;
    public static final int ixtafen_lib_rate_sp_16 = 0x7f0700d6;
    public static final int ixtafen_lib_rate_sp_8 = 0x7f0700d7;

    private dimen() {}
  }
  public static final class drawable {
    public static final int ixtafen_lib_rate_bt_bg = 0x7f080125;
    public static final int ixtafen_lib_rate_dialog_bg = 0x7f080126;
    public static final int ixtafen_lib_rate_ic_close = 0x7f080127;
    public static final int ixtafen_lib_rate_ic_rate_off = 0x7f080128;
    public static final int ixtafen_lib_rate_ic_rate_on = 0x7f080129;
    public static final int ixtafen_lib_rate_img_hand = 0x7f08012a;
    public static final int ixtafen_lib_rate_img_rate = 0x7f08012b;
    public static final int ixtafen_lib_rate_ratingbar_bg = 0x7f08012c;

    private drawable() {}
  }
  public static final class id {
    public static final int btRate = 0x7f0b00d5;
    public static final int conLayout = 0x7f0b0114;
    public static final int ivClose = 0x7f0b0272;
    public static final int ivHand = 0x7f0b0273;
    public static final int ratingBar = 0x7f0b03dd;
    public static final int tvTip = 0x7f0b04d8;

    private id() {}
  }
  public static final class layout {
    public static final int ixtafen_lib_rate_layout = 0x7f0e0075;

    private layout() {}
  }
  public static final class string {
    public static final int ixtafen_lib_rate_bt = 0x7f1300d2;
    public static final int ixtafen_lib_rate_tip = 0x7f1300d3;
    public static final int ixtafen_lib_rate_title = 0x7f1300d4;

    private string() {}
  }
  public static final class style {
    public static final int IxtafenRateDialog = 0x7f140139;
    public static final int IxtafenRateRatingBar = 0x7f14013a;

    private style() {}
  }
}
