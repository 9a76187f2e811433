package pl.calnovik.utils.overlay;

public final class R {

    public static final class string {
        public static final int app_name=0x7f070029;
    }
    public static final class layout {
        public static final int overlay_default=0x7f040043;
    }
    public static final class id {
        public static final int b_close=0x7f0e00c8;
        public static final int b_move=0x7f0e00c9;
        public static final int ll_overlay_base=0x7f0e00c7;
        public static final int tv_coords=0x7f0e00ca;
    }
    public static final class drawable {
        public static final int ic_close=0x7f02006a;
        public static final int overlay_circle=0x7f020085;
    }

}
