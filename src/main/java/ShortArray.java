/**
 * Holds a short array and the length it was allocated with.
 */
public final class ShortArray {
    int length;
    short[] values;

    public ShortArray(int length) {
        this.length = length;
        this.values = new short[length];
    }
}
