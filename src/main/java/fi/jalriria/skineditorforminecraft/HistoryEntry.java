package fi.jalriria.skineditorforminecraft;

import java.util.List;

/**
 * One history step: a list of pixel changes written and read as a unit.
 */
public class HistoryEntry {

    private List<PixelChange> boxes;

    public HistoryEntry(List<PixelChange> boxes) {
        this.boxes = boxes;
    }

    public List<PixelChange> getBoxes() {
        return boxes;
    }
}
