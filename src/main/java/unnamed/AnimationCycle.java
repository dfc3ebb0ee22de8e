/*
 * Plays a sequence of Motion frames against the wall clock. start() stamps each frame's startTime
 * as the running sum of earlier durations and stores the total. currentDuration() returns the
 * currentValue() of the frame whose time slot holds the present moment, and isFinished() turns
 * true once the total has elapsed. start must run before the other methods.
 */
package unnamed;

public final class AnimationCycle {

    public Motion[] frames;
    private long startTime;
    private long totalDuration;

    public AnimationCycle(Motion[] motions) {
        this.frames = motions;
    }

    public final int currentDuration() {
        return frames[findCurrentFrame()].currentValue();
    }

    public final void start() {
        totalDuration = 0;
        startTime = System.currentTimeMillis();

        for (int i = 0; i < frames.length; i++) {
            frames[i].startTime = startTime + totalDuration;
            totalDuration += frames[i].duration;
        }
    }

    public final boolean isFinished() {
        if (startTime < System.currentTimeMillis() - totalDuration) {
            return true;
        }
        return false;
    }

    /**
     * The duration of each frame is subtracted from now until the remainder falls to startTime.
     * With durations 100 and 200 and 150 ms elapsed: 150-100=50 is still above startTime, 50-200
     * is not, so frame 1 is returned. Past the end, the last frame is kept.
     */
    private int findCurrentFrame() {
        long target = System.currentTimeMillis();
        for (int i = 0; i < frames.length; i++) {
            target -= frames[i].duration;
            if (target <= startTime) {
                return i;
            }
        }
        return frames.length - 1;
    }
}
