package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static int viewfinder_border = 2131034243;
        public static int viewfinder_laser = 2131034244;
        public static int viewfinder_mask = 2131034245;

        private color() {
        }
    }

    public static final class id {
        public static int camera_preview = 2131230809;
        public static int view_finder_view = 2131231125;

        private id() {
        }
    }

    public static final class integer {
        public static int viewfinder_border_length = 2131296264;
        public static int viewfinder_border_width = 2131296265;

        private integer() {
        }
    }

    public static final class layout {
        public static int merge_camera_preview_view_finder = 2131427371;

        private layout() {
        }
    }

    private R() {
    }
}
