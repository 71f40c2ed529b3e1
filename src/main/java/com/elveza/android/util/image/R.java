package com.elveza.android.util.image;

public final class R {
  public static final class attr {
    public static final int riv_corner_radius = 0x7f0102bd;
    public static final int riv_corner_radius_top_left = 0x7f0102be;
    public static final int riv_corner_radius_top_right = 0x7f0102bf;
    public static final int riv_corner_radius_bottom_left = 0x7f0102c0;
    public static final int riv_corner_radius_bottom_right = 0x7f0102c1;
    public static final int riv_border_width = 0x7f0102c2;
    public static final int riv_border_color = 0x7f0102c3;
    public static final int riv_mutate_background = 0x7f0102c4;
    public static final int riv_oval = 0x7f0102c5;
    public static final int riv_tile_mode = 0x7f0102c6;
    public static final int riv_tile_mode_x = 0x7f0102c7;
    public static final int riv_tile_mode_y = 0x7f0102c8;
  }
  public static final class id {
    public static final int clamp = 0x7f1000c3;
    public static final int mirror = 0x7f1000c4;
    public static final int repeat = 0x7f1000c5;
    public static final int em_glide_tag_id = 0x7f100010;
  }
  public static final class styleable {
    public static final int[] RoundedImageView = {
      0x0101011d, 0x7f0102bd, 0x7f0102be, 0x7f0102bf,
      0x7f0102c0, 0x7f0102c1, 0x7f0102c2, 0x7f0102c3,
      0x7f0102c4, 0x7f0102c5, 0x7f0102c6, 0x7f0102c7,
      0x7f0102c8
    };
    public static final int RoundedImageView_android_scaleType = 0;
    public static final int RoundedImageView_riv_corner_radius = 1;
    public static final int RoundedImageView_riv_corner_radius_top_left = 2;
    public static final int RoundedImageView_riv_corner_radius_top_right = 3;
    public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
    public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
    public static final int RoundedImageView_riv_border_width = 6;
    public static final int RoundedImageView_riv_border_color = 7;
    public static final int RoundedImageView_riv_mutate_background = 8;
    public static final int RoundedImageView_riv_oval = 9;
    public static final int RoundedImageView_riv_tile_mode = 10;
    public static final int RoundedImageView_riv_tile_mode_x = 11;
    public static final int RoundedImageView_riv_tile_mode_y = 12;
  }
  public static final class drawable {
    public static final int transparent = 0x7f020cea;
  }
}
