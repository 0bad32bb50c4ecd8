package d.u.b.c;

/**
 * Stand-in for the banner indicator's options, under the obfuscated names the code sets: c the
 * style (2 a rounded bar, else a dot), e and f the normal and checked colours, g the gap, i and j
 * the normal and checked slider widths, in px.
 */
public class a {
    public int c, e = 0x80FFFFFF, f = 0xFFFFFFFF, g = 8, i = 8, j = 8;
}
