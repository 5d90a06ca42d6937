package com.dormevex.common;

import androidx.annotation.Keep;

@Keep
public final class R {

    private R() {
    }

    @Keep
    public static final class drawable {

        private drawable() {
        }

        public static final int create_data_dir = 0x7f08009a;

        public static final int grant_data_dir = 0x7f0800bf;

        public static final int open_rom_dir = 0x7f08015f;
    }

    @Keep
    public static final class id {

        private id() {
        }

        public static final int imageView = 0x7f090109;

        public static final int imageViewTitle = 0x7f09010a;

        public static final int textViewMessage = 0x7f090256;

        public static final int textViewTitle = 0x7f090257;
    }

    @Keep
    public static final class layout {

        private layout() {
        }

        public static final int dialog_grant_dir = 0x7f0c003c;
    }

    @Keep
    public static final class mipmap {

        private mipmap() {
        }

        public static final int grant_create_datadir = 0x7f0f0000;

        public static final int grant_open_datadir = 0x7f0f0001;
    }

    @Keep
    public static final class string {

        private string() {
        }

        public static final int button_cancel = 0x7f12002e;

        public static final int button_next = 0x7f120035;

        public static final int button_ok = 0x7f120036;

        public static final int grant_format_create_datadir = 0x7f120088;

        public static final int grant_format_open_datadir = 0x7f120089;

        public static final int grant_format_open_romdir = 0x7f12008a;

        public static final int grant_message_change_location = 0x7f12008b;

        public static final int grant_message_change_name = 0x7f12008c;

        public static final int grant_title_create_datadir = 0x7f12008d;

        public static final int grant_title_open_datadir = 0x7f12008e;

        public static final int grant_title_open_romdir = 0x7f12008f;
    }

    @Keep
    public static final class style {

        private style() {
        }

        public static final int TextAppearanceDialogText = 0x7f13029f;

        public static final int TextAppearanceDialogTitle = 0x7f1302a0;
    }
}
