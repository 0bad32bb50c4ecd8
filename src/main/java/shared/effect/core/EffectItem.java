package shared.effect.core;

/**
 * One effect of the effect screens' lists: its type (what the view draws), its variant number
 * within the type, its name and its thumbnail (-1 for the store effect, whose thumbnail is a file).
 */
public class EffectItem {
    public final int type;
    public final int num;
    public final String name;
    public final int drawable;

    public EffectItem(int type, int num, String name, int drawable) {
        this.type = type;
        this.num = num;
        this.name = name;
        this.drawable = drawable;
    }
}
