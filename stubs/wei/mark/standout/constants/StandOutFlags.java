/*
 * Stand-in for StandOut's window flags (wei.mark.standout.constants, not served): the two that the
 * app's windows set.
 */
package wei.mark.standout.constants;

public class StandOutFlags {
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 1;
}
