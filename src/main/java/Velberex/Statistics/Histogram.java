package Velberex.Statistics;

/**
 * Counts per bin: values[i] is how often value i occurred (for LocalBinaryPattern, how many
 * pixels got the 8-bit code i).
 */
public class Histogram {

    private final int[] values;

    /** Keeps values as given, without copying. */
    public Histogram(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }
}
