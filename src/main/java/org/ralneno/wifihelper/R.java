package org.ralneno.wifihelper;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int font=0x7f040119;

    public static final int fontProviderAuthority=0x7f04011b;

    public static final int fontProviderCerts=0x7f04011c;

    public static final int fontProviderFetchStrategy=0x7f04011d;

    public static final int fontProviderFetchTimeout=0x7f04011e;

    public static final int fontProviderPackage=0x7f04011f;

    public static final int fontProviderQuery=0x7f040120;

    public static final int fontStyle=0x7f040121;

    public static final int fontWeight=0x7f040123;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs=0x7f050000;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter=0x7f0600c6;

    public static final int notification_icon_bg_color=0x7f0600c7;

    public static final int ripple_material_light=0x7f0600d2;

    public static final int secondary_text_default_material_light=0x7f0600d4;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material=0x7f070055;

    public static final int compat_button_inset_vertical_material=0x7f070056;

    public static final int compat_button_padding_horizontal_material=0x7f070057;

    public static final int compat_button_padding_vertical_material=0x7f070058;

    public static final int compat_control_corner_material=0x7f070059;

    public static final int notification_action_icon_size=0x7f0700f0;

    public static final int notification_action_text_size=0x7f0700f1;

    public static final int notification_big_circle_margin=0x7f0700f2;

    public static final int notification_content_margin_start=0x7f0700f3;

    public static final int notification_large_icon_height=0x7f0700f4;

    public static final int notification_large_icon_width=0x7f0700f5;

    public static final int notification_main_column_padding_top=0x7f0700f6;

    public static final int notification_media_narrow_margin=0x7f0700f7;

    public static final int notification_right_icon_size=0x7f0700f8;

    public static final int notification_right_side_padding_top=0x7f0700f9;

    public static final int notification_small_icon_background_padding=0x7f0700fa;

    public static final int notification_small_icon_size_as_large=0x7f0700fb;

    public static final int notification_subtext_size=0x7f0700fc;

    public static final int notification_top_pad=0x7f0700fd;

    public static final int notification_top_pad_large_text=0x7f0700fe;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background=0x7f0801a5;

    public static final int notification_bg=0x7f0801a6;

    public static final int notification_bg_low=0x7f0801a7;

    public static final int notification_bg_low_normal=0x7f0801a8;

    public static final int notification_bg_low_pressed=0x7f0801a9;

    public static final int notification_bg_normal=0x7f0801aa;

    public static final int notification_bg_normal_pressed=0x7f0801ab;

    public static final int notification_icon_background=0x7f0801ac;

    public static final int notification_template_icon_bg=0x7f0801ad;

    public static final int notification_template_icon_low_bg=0x7f0801ae;

    public static final int notification_tile_bg=0x7f0801af;

    public static final int notify_panel_notification_icon_bg=0x7f0801b0;
  }

  public static final class id {
    private id() {}

    public static final int action_container=0x7f09001a;

    public static final int action_divider=0x7f09001c;

    public static final int action_image=0x7f09001d;

    public static final int action_text=0x7f090023;

    public static final int actions=0x7f090024;

    public static final int async=0x7f09003e;

    public static final int blocking=0x7f090051;

    public static final int chronometer=0x7f090133;

    public static final int dataBinding=0x7f090155;

    public static final int forever=0x7f0901e7;

    public static final int icon=0x7f0901fc;

    public static final int icon_group=0x7f0901fe;

    public static final int info=0x7f090221;

    public static final int italic=0x7f090227;

    public static final int line1=0x7f090272;

    public static final int line3=0x7f090274;

    public static final int normal=0x7f0902b6;

    public static final int notification_background=0x7f0902b7;

    public static final int notification_main_column=0x7f0902b8;

    public static final int notification_main_column_container=0x7f0902b9;

    public static final int onAttachStateChangeListener=0x7f0902bb;

    public static final int onDateChanged=0x7f0902bc;

    public static final int right_icon=0x7f090302;

    public static final int right_side=0x7f090303;

    public static final int text=0x7f0903a4;

    public static final int text2=0x7f0903a5;

    public static final int textWatcher=0x7f0903a9;

    public static final int time=0x7f0903af;

    public static final int title=0x7f0903b2;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum=0x7f0a000f;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action=0x7f0c009e;

    public static final int notification_action_tombstone=0x7f0c009f;

    public static final int notification_template_custom_big=0x7f0c00a9;

    public static final int notification_template_icon_group=0x7f0c00aa;

    public static final int notification_template_part_chronometer=0x7f0c00ae;

    public static final int notification_template_part_time=0x7f0c00af;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow=0x7f10038c;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification=0x7f11012c;

    public static final int TextAppearance_Compat_Notification_Info=0x7f11012d;

    public static final int TextAppearance_Compat_Notification_Line2=0x7f11012f;

    public static final int TextAppearance_Compat_Notification_Time=0x7f110132;

    public static final int TextAppearance_Compat_Notification_Title=0x7f110134;

    public static final int Widget_Compat_NotificationActionContainer=0x7f1101df;

    public static final int Widget_Compat_NotificationActionText=0x7f1101e0;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily={
      0x7f04011b, 0x7f04011c, 0x7f04011d, 0x7f04011e, 
      0x7f04011f, 0x7f040120
    };

    public static final int[] FontFamilyFont={
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 
      0x01010570, 0x7f040119, 0x7f040121, 0x7f040122, 
      0x7f040123, 0x7f0402dd
    };

    public static final int FontFamilyFont_android_font=0;

    public static final int FontFamilyFont_android_fontStyle=2;

    public static final int FontFamilyFont_android_fontVariationSettings=4;

    public static final int FontFamilyFont_android_fontWeight=1;

    public static final int FontFamilyFont_android_ttcIndex=3;

    public static final int FontFamilyFont_font=5;

    public static final int FontFamilyFont_fontStyle=6;

    public static final int FontFamilyFont_fontVariationSettings=7;

    public static final int FontFamilyFont_fontWeight=8;

    public static final int FontFamilyFont_ttcIndex=9;

    public static final int FontFamily_fontProviderAuthority=0;

    public static final int FontFamily_fontProviderCerts=1;

    public static final int FontFamily_fontProviderFetchStrategy=2;

    public static final int FontFamily_fontProviderFetchTimeout=3;

    public static final int FontFamily_fontProviderPackage=4;

    public static final int FontFamily_fontProviderQuery=5;
  }
}
