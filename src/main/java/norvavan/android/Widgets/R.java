package norvavan.android.Widgets;

public final class R
{
    private R()
    {
    }

    public static final class id
    {

        public static final int balloon_close = 0x7f09010e;
        public static final int balloon_disclosure = 0x7f09010f;
        public static final int balloon_inner_layout = 0x7f090110;
        public static final int balloon_item_snippet = 0x7f090115;
        public static final int balloon_item_title = 0x7f090116;
        public static final int balloon_main_layout = 0x7f090118;

        private id()
        {
        }
    }

    public static final class drawable
    {

        public static final int balloon_disclosure = 0x7f080061;
        public static final int balloon_overlay_bg_selector = 0x7f080062;
        public static final int balloon_overlay_close = 0x7f080063;
        public static final int balloon_overlay_focused = 0x7f080064;
        public static final int balloon_overlay_unfocused = 0x7f080065;

        private drawable()
        {
        }
    }

    public static final class layout
    {

        public static final int balloon_overlay = 0x7f0c0096;

        private layout()
        {
        }
    }
}
