package unnamed;

/**
 * A value moving from one number to another over a duration, following a curve type: 0 moves
 * evenly, 1 eases out along a quarter sine (fast start, slow end), 2 holds the start value (a
 * pause).
 */
public final class Motion {
    public int type;
    public int duration;
    public long startTime;
    private int from;
    private int to;

    public Motion(int type, int duration) {
        this(type, duration, 0, 0);
    }

    public Motion(int type, int duration, int from, int to) {
        reset(type, duration, from, to);
    }

    /**
     * Sets a new curve, duration and range. The start time is kept until start runs.
     */
    public final void reset(int type, int duration, int from, int to) {
        this.type = type;
        this.duration = duration;
        this.from = from;
        this.to = to;
    }

    public final void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * True once the whole duration has passed since start.
     */
    public final boolean isFinished() {
        return System.currentTimeMillis() >= startTime + duration;
    }

    /**
     * The value for the current time: from before the start, to after the end. Example: type 0
     * from 0 to 100 over 1000 ms gives 25 after 250 ms; type 1 gives 38 (sin 22 degrees).
     */
    public final int currentValue() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed <= 0 || duration <= 0) {
            return elapsed <= 0 ? from : to;
        }
        if (elapsed >= duration) {
            return to;
        }
        switch (type) {
        case 1:
            return from + (to - from) * SineTable.sinDegrees((int) (elapsed * 90 / duration)) / 1000;
        case 2:
            return from;
        default:
            return from + (int) ((to - from) * elapsed / duration);
        }
    }
}
