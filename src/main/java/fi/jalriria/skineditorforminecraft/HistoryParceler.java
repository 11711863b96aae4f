/*
 * Wraps a list of HistoryEntry objects so that it can pass through an Android Parcel. Static
 * helpers write and read the same int stream at the level of entries, entry contents and single
 * changes. The stream holds only counts and values with no tags, so reads must follow exactly the
 * order of the writes.
 */
package fi.jalriria.skineditorforminecraft;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels history as nested counts: the entry count, then for each entry a change count followed by
 * four ints per change.
 */
public class HistoryParceler implements Parcelable {

    /**
     * Rebuilds an instance through the Parcel constructor, which reads back exactly what
     * writeToParcel wrote.
     */
    public static final Creator<HistoryParceler> CREATOR = new Creator<HistoryParceler>() {
        @Override
        public HistoryParceler createFromParcel(Parcel in) {
            return new HistoryParceler(in);
        }

        @Override
        public HistoryParceler[] newArray(int size) {
            return new HistoryParceler[size];
        }
    };

    private List<HistoryEntry> entries;

    public HistoryParceler(List<HistoryEntry> entries) {
        this.entries = entries;
    }

    protected HistoryParceler(Parcel in) {
        // The parcel's read position must be where writeEntries began writing.
        entries = readEntries(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeEntries(entries, dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static List<HistoryEntry> readEntries(Parcel in) {
        // The count read here is the size written by writeEntries, or 0 for a null list.
        int size = in.readInt();
        List<HistoryEntry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            entries.add(readEntry(in));
        }
        return entries;
    }

    public static HistoryEntry readEntry(Parcel in) {
        int size = in.readInt();
        List<PixelChange> changes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            changes.add(readChange(in));
        }
        return new HistoryEntry(changes);
    }

    public static PixelChange readChange(Parcel in) {
        // Java evaluates arguments left to right, so the reads match writeChange order: x, y, layer,
        // colour.
        return new PixelChange(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public static void writeEntries(List<HistoryEntry> entries, Parcel out) {
        if (entries != null) {
            out.writeInt(entries.size());
            for (HistoryEntry entry : entries) {
                writeEntry(entry, out);
            }
        } else {
            // A null list is written as a count of 0, so it reads back as an empty list, not as
            // null.
            out.writeInt(0);
        }
    }

    public static void writeEntry(HistoryEntry entry, Parcel dest) {
        // The entry and its change list must be non-null here.
        List<PixelChange> changes = entry.getChanges();
        // The change count goes first so readEntry knows how many changes follow.
        dest.writeInt(changes.size());
        for (PixelChange change : changes) {
            writeChange(change, dest);
        }
    }

    /**
     * Each change takes four ints, so an entry with 3 changes takes 1 + 3 × 4 = 13 ints in the
     * parcel.
     */
    public static void writeChange(PixelChange change, Parcel out) {
        out.writeInt(change.getX());
        out.writeInt(change.getY());
        out.writeInt(change.getLayer());
        out.writeInt(change.getColor());
    }

    /**
     * Returns the stored list itself, so any later changes to it show up in the next write.
     */
    public List<HistoryEntry> getEntries() {
        return entries;
    }
}
