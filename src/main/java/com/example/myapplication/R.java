package com.example.myapplication;

/** @noinspection ALL*/
public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;

    public static int colorPrimary = 0x7f05002e;

    public static int transparent = 0x7f0502e6;

    public static int white = 0x7f0502e7;

    private color() {}
  }

  public static final class drawable {
    public static int a = 0x7f070029;

    public static int background_image = 0x7f07007b;

    public static int button1 = 0x7f070084;

    public static int button2 = 0x7f070085;

    public static int ic_launcher_background = 0x7f07008f;

    public static int ic_launcher_foreground = 0x7f070090;

    public static int launcher = 0x7f070099;

    public static int rounded_button = 0x7f0700e1;

    public static int s = 0x7f0700e2;

    public static int test = 0x7f0700e3;

    private drawable() {}
  }

  public static final class id {
    public static int Maximum = 0x7f080006;

    public static int Minimum = 0x7f080007;

    public static int imageView = 0x7f0800dc;

    public static int imageView2 = 0x7f0800dd;

    public static int myButton = 0x7f08012e;

    public static int pressure = 0x7f080156;

    public static int progressBar = 0x7f080157;

    public static int qyj = 0x7f08015a;

    public static int switch1 = 0x7f0801b0;

    public static int switch2 = 0x7f0801b1;

    public static int txt = 0x7f0801e0;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int float_window_layout = 0x7f0b002d;

    public static int initialize = 0x7f0b002e;

    public static int mylayout = 0x7f0b0062;

    public static int regulate = 0x7f0b0069;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int a = 0x7f0f0000;

    public static int b = 0x7f0f0001;

    private raw() {}
  }

  public static final class string {
    public static int accessibility_service_description = 0x7f10001b;

    public static int app_name = 0x7f10001d;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_MyApplication = 0x7f110072;

    public static int Theme_MyApplication = 0x7f110269;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {}
  }
}
