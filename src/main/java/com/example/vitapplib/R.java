package com.example.vitapplib;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int btn_purple_off=0x7f0700a6;
        public static final int uv_inactive=0x7f070176;
    }
    public static final class id {
        private id() {}

        public static final int image_cell=0x7f080191;
        public static final int text_cell=0x7f0802be;
    }
    public static final class layout {
        private layout() {}

        public static final int cell_picture=0x7f0b003a;
        public static final int grid_item=0x7f0b004b;
    }
}
