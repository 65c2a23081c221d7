package com.android.volley;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int animate_changes=0x7f010000;
        public static final int default_image=0x7f010001;
        public static final int error_image=0x7f010004;
        public static final int in_animation=0x7f010006;
        public static final int out_animation=0x7f010008;
    }
    public static final class string {
        public static final int auth_failed=0x7f060015;
        public static final int generic_error=0x7f06007d;
        public static final int generic_server_down=0x7f06007e;
        public static final int generic_server_timeout=0x7f06007f;
        public static final int no_internet=0x7f060083;
        public static final int no_network_connection=0x7f060084;
        public static final int parsing_failed=0x7f060085;
    }
    public static final class dimen {
        public static final int photo_crop_stroke_width=0x7f090065;
        public static final int photo_crop_width=0x7f090066;
        public static final int photo_preview_size=0x7f090067;
    }
    public static final class color {
        public static final int photo_crop_dim_color=0x7f080042;
        public static final int photo_crop_highlight_color=0x7f080043;
        public static final int solid_black=0x7f080053;
    }
    public static final class styleable {
        public static final int[] AnimateImageView={
			0x7f010000, 0x7f010006, 0x7f010008
		};
        public static final int AnimateImageView_animate_changes=0;
        public static final int AnimateImageView_in_animation=1;
        public static final int AnimateImageView_out_animation=2;
        public static final int[] NetworkImageView={
			0x7f010001, 0x7f010004
		};
        public static final int NetworkImageView_default_image=0;
        public static final int NetworkImageView_error_image=1;
    }
}
