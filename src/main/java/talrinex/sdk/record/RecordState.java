/*
 * Holds a name and an int state; isOn is true only when state equals STATE_ON, which is 1.
 */
package talrinex.sdk.record;

/**
 * 描述程序当前状态，包括开关
 */
public final class RecordState {

    public static final int STATE_ON = 1;

    protected String name;

    protected int state;

    public RecordState() {
    }

    private RecordState(byte unused) {
    }

    private boolean isOn() {
        return state == STATE_ON;
    }
}
