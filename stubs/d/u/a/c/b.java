package d.u.a.c;

/** Stand-in for BannerViewPager's manager; a() hands its options. */
public class b {
    private final c_2 options = new c_2();

    public c_2 a() {
        return options;
    }
}
