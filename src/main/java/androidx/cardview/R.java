package androidx.cardview;

public final class R {

  private R() {
  }

  public static final class attr {

    public static final int cardBackgroundColor = ((int) 0x7F03007C);
    public static final int cardCornerRadius = ((int) 0x7F03007D);
    public static final int cardElevation = ((int) 0x7F03007E);
    public static final int cardMaxElevation = ((int) 0x7F030080);
    public static final int cardPreventCornerOverlap = ((int) 0x7F030081);
    public static final int cardUseCompatPadding = ((int) 0x7F030082);
    public static final int cardViewStyle = ((int) 0x7F030083);
    public static final int contentPadding = ((int) 0x7F0300EC);
    public static final int contentPaddingBottom = ((int) 0x7F0300ED);
    public static final int contentPaddingLeft = ((int) 0x7F0300EF);
    public static final int contentPaddingRight = ((int) 0x7F0300F0);
    public static final int contentPaddingTop = ((int) 0x7F0300F2);

    private attr() {
    }
  }

  public static final class color {

    public static final int cardview_dark_background = ((int) 0x7F05003C);
    public static final int cardview_light_background = ((int) 0x7F05003D);
    public static final int cardview_shadow_end_color = ((int) 0x7F05003E);
    public static final int cardview_shadow_start_color = ((int) 0x7F05003F);

    private color() {
    }
  }

  public static final class dimen {

    public static final int cardview_compat_inset_shadow = ((int) 0x7F060068);
    public static final int cardview_default_elevation = ((int) 0x7F060069);
    public static final int cardview_default_radius = ((int) 0x7F06006A);

    private dimen() {
    }
  }

  public static final class style {

    public static final int Base_CardView = ((int) 0x7F11000F);
    public static final int CardView = ((int) 0x7F1100ED);
    public static final int CardView_Dark = ((int) 0x7F1100EE);
    public static final int CardView_Light = ((int) 0x7F1100EF);

    private style() {
    }
  }

  public static final class styleable {

    public static final int CardView_android_minHeight = ((int) 0x00000001);
    public static final int CardView_android_minWidth = ((int) 0x00000000);
    public static final int CardView_cardBackgroundColor = ((int) 0x00000002);
    public static final int CardView_cardCornerRadius = ((int) 0x00000003);
    public static final int CardView_cardElevation = ((int) 0x00000004);
    public static final int CardView_cardMaxElevation = ((int) 0x00000005);
    public static final int CardView_cardPreventCornerOverlap = ((int) 0x00000006);
    public static final int CardView_cardUseCompatPadding = ((int) 0x00000007);
    public static final int CardView_contentPadding = ((int) 0x00000008);
    public static final int CardView_contentPaddingBottom = ((int) 0x00000009);
    public static final int CardView_contentPaddingLeft = ((int) 0x0000000A);
    public static final int CardView_contentPaddingRight = ((int) 0x0000000B);
    public static final int CardView_contentPaddingTop = ((int) 0x0000000C);
    public static final int[] CardView = {
            0x0101013F, 0x01010140, 0x7F03007C, 0x7F03007D, 0x7F03007E, 0x7F030080, 0x7F030081, 0x7F030082, 0x7F0300EC, 0x7F0300ED, 0x7F0300EF, 0x7F0300F0, 0x7F0300F2
    };

    private styleable() {
    }
  }
}
