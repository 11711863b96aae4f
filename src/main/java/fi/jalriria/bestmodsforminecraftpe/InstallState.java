/*
 * Names the stages of a pack install, each with an optional string resource label and an
 * in-progress flag; -1 marks no label, so NOT_STARTED and FAILED have none. Install rows store a
 * state as its ordinal, which is turned back into a state by index, so the declaration order must
 * stay fixed.
 */
package fi.jalriria.bestmodsforminecraftpe;

import fi.jalriria.play_iap.R;

public enum InstallState {
    NOT_STARTED,
    DOWNLOADING(R.string.downloading, true),
    EXTRACTING(R.string.extracting, true),
    DONE(R.string.installed),
    UNINSTALLING(R.string.uninstalling, true),
    BUILDING(R.string.building, true),
    FAILED;

    private boolean inProgress;
    private int labelRes;

    InstallState() {
        this(-1, false);
    }

    InstallState(int labelRes) {
        this(labelRes, false);
    }

    InstallState(int labelRes, boolean inProgress) {
        this.labelRes = labelRes;
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean hasLabel() {
        return labelRes != -1;
    }

    /**
     * Indexes values() directly, so an ordinal outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static InstallState fromOrdinal(int ordinal) {
        return InstallState.values()[ordinal];
    }

    public int getLabelRes() {
        return labelRes;
    }
}
