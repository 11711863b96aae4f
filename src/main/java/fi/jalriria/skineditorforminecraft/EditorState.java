package fi.jalriria.skineditorforminecraft;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import fi.jalriria.skinmodel.PixelCoordinate;
import fi.jalriria.skinmodel.SkinPart;
import fi.jalriria.skinmodel.SkinRegion;

/**
 * What an editor works with: the skin, the tool and colour, which layer is edited, the grid and
 * the undo history. applyTool carries out the tool on the skin, as SkinEditorScreen does in 3D:
 * coordinates are base-layer texels, and with the overlay active the texel at the part's overlay
 * offset is edited instead. Colours are ARGB.
 */
public class EditorState {

    public interface Listener {
        /**
         * Called after the skin, a setting or the history changed.
         */
        void onStateChanged();
    }

    private Listener listener;
    private Skin skin;
    private SkinEditorScreen.Tool tool = SkinEditorScreen.Tool.BRUSH;
    private int color = Color.RED;
    private boolean overlayActive;
    private boolean gridVisible;
    private List<HistoryEntry> history = new ArrayList<HistoryEntry>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void changed() {
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        changed();
    }

    public SkinEditorScreen.Tool getTool() {
        return tool;
    }

    public void setTool(SkinEditorScreen.Tool tool) {
        this.tool = tool;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public boolean isOverlayActive() {
        return overlayActive;
    }

    public void setOverlayActive(boolean overlayActive) {
        this.overlayActive = overlayActive;
        changed();
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        changed();
    }

    /**
     * The live list: SkinEditorScreen may share it as its undo stack.
     */
    public List<HistoryEntry> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryEntry> history) {
        this.history = history;
        changed();
    }

    public boolean hasUndo() {
        return !history.isEmpty();
    }

    /**
     * Writes back the colours of the last step.
     */
    public void undo() {
        if (history.isEmpty() || skin == null || skin.isEmpty()) {
            return;
        }
        HistoryEntry entry = history.remove(history.size() - 1);
        for (PixelChange change : entry.getChanges()) {
            int[] texel = texel(change.getX(), change.getY(), change.getLayer());
            skin.setPixel(texel[0], texel[1], change.getColor());
        }
        changed();
    }

    /**
     * Where a base-layer coordinate lies on the given layer, or null when the overlay has no
     * texel there.
     */
    private int[] texel(int x, int y, int layer) {
        if (layer == 0) {
            return new int[]{x, y};
        }
        SkinRegion region = SkinRegion.findAt(x, y, false);
        if (region == null) {
            return null;
        }
        SkinPart part = region.getPart();
        return new int[]{x + part.getXOffset(), y + part.getYOffset()};
    }

    public void applyTool(PixelCoordinate coordinate) {
        if (skin == null || skin.isEmpty()) {
            return;
        }
        int x = coordinate.getX();
        int y = coordinate.getY();
        int layer = overlayActive ? 1 : 0;
        int[] texel = texel(x, y, layer);
        if (texel == null) {
            return;
        }
        int oldColor = skin.getPixel(texel[0], texel[1]);
        List<PixelChange> changes = new ArrayList<PixelChange>();
        switch (tool) {
            case BRUSH:
            case ERASER:
                int newColor = tool == SkinEditorScreen.Tool.ERASER ? Color.TRANSPARENT : color;
                if (newColor != oldColor) {
                    changes.add(new PixelChange(x, y, layer, oldColor));
                    skin.setPixel(texel[0], texel[1], newColor);
                }
                break;
            case COLOR_PICKER:
                int picked = oldColor;
                // A transparent overlay texel falls back to the base colour underneath.
                if (Color.alpha(picked) == 0 && layer == 1) {
                    picked = skin.getPixel(x, y);
                }
                if (Color.alpha(picked) != 0) {
                    setColor(picked);
                }
                return;
            case PAINT_BUCKET:
                fill(x, y, layer, oldColor, changes);
                break;
        }
        if (!changes.isEmpty()) {
            history.add(new HistoryEntry(changes));
            changed();
        }
    }

    /**
     * Flood-fills the 4-connected texels of exactly the old colour, limited to the tapped face.
     */
    private void fill(int startX, int startY, int layer, int oldColor, List<PixelChange> changes) {
        SkinRegion region = SkinRegion.findAt(startX, startY, false);
        if (region == null || oldColor == color) {
            return;
        }
        List<int[]> queue = new ArrayList<int[]>();
        queue.add(new int[]{startX, startY});
        for (int i = 0; i < queue.size(); i++) {
            int x = queue.get(i)[0];
            int y = queue.get(i)[1];
            if (!region.contains(x, y, false)) {
                continue;
            }
            int[] texel = texel(x, y, layer);
            if (skin.getPixel(texel[0], texel[1]) != oldColor) {
                continue;
            }
            changes.add(new PixelChange(x, y, layer, oldColor));
            skin.setPixel(texel[0], texel[1], color);
            queue.add(new int[]{x + 1, y});
            queue.add(new int[]{x - 1, y});
            queue.add(new int[]{x, y + 1});
            queue.add(new int[]{x, y - 1});
        }
    }
}
