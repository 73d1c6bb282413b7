package com.example.ogivitlib3;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int btn1 = 2131165316;
        public static final int btn1s = 2131165317;
        public static final int btn2 = 2131165318;
        public static final int btn2s = 2131165319;
        public static final int btn3 = 2131165320;
        public static final int btn3s = 2131165321;
        public static final int btn4 = 2131165322;
        public static final int btn4s = 2131165323;
        public static final int btn5 = 2131165324;
        public static final int btn5s = 2131165325;
        public static final int btn7 = 2131165326;
        public static final int btn7s = 2131165327;
        public static final int color_rect = 2131165371;

        private drawable() {
        }
    }

    public static final class id {
        public static final int image_cell = 2131231121;
        public static final int text_cell = 2131231422;

        private id() {
        }
    }

    public static final class layout {
        public static final int grid_item = 2131427403;
        public static final int grid_item2 = 2131427404;

        private layout() {
        }
    }
}
