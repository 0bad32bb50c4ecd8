package d.u.a.c;

import d.u.b.c.a;

/**
 * Stand-in for BannerViewPager's banner options, under the obfuscated names the code sets:
 * a_4 the autoplay interval in ms, d_4 the indicator's gravity (0 centre, 2 start, 4 end), i the
 * indicator's margins, m the indicator's options.
 */
public class c_2 {
    public int a_4 = 3000;
    public int d_4;
    public a i;
    public d.u.b.c.a m = new d.u.b.c.a();

    /** The indicator's margins in px: left, top, right, bottom. */
    public static class a {
        public final int left, top, right, bottom;

        public a(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
