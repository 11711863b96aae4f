/*
 * Holds the pixel changes of one history step, keeping a reference to the list passed in.
 */
package fi.jalriria.skineditorforminecraft;

import java.util.List;

public class HistoryEntry {

    private List<PixelChange> changes;

    public HistoryEntry(List<PixelChange> changes) {
        this.changes = changes;
    }

    public List<PixelChange> getChanges() {
        return changes;
    }
}
