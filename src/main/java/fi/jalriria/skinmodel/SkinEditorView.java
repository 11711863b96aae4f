package fi.jalriria.skinmodel;

import java.util.List;

import fi.jalriria.skin.SkinRenderer;

/**
 * A view that shows a skin for editing: one side at a time, optionally zoomed to one part, with
 * a choice of which parts are shown.
 */
public interface SkinEditorView {

    void setSide(SkinRenderer.Side side);

    /**
     * Null leaves the zoomed part and shows the whole side again.
     */
    void setPart(SkinPart part);

    void setVisibleParts(List<SkinPart> visibleParts);

    void setSkinEditorListener(Listener listener);

    interface Listener {
        void onPartChanged(SkinPart part);

        void onSideChanged(SkinRenderer.Side side);

        void onPartSelected();

        void onPartDeselected();
    }
}
