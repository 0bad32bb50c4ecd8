package shared.effect.core;

/** The five slider values of an effect screen at one step of its undo history. */
public class ProgressState {
    public int first, second, third, fourth, fifth;

    public ProgressState(int first, int second, int third, int fourth, int fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
