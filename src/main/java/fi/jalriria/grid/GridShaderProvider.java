package fi.jalriria.grid;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;

/**
 * createShader returns a new GridShader with both flags false. The toggles below change only
 * shaders already held in shaders.
 */
public class GridShaderProvider extends DefaultShaderProvider {
    private boolean disposed;
    private boolean colorPick;

    @Override
    protected Shader createShader(Renderable renderable) {
        return new GridShader(renderable);
    }

    public void setShowGrid(boolean show) {
        for (Shader shader : shaders) {
            if (shader instanceof GridShader) {
                GridShader gridShader = (GridShader) shader;
                gridShader.setShowGrid(show);
            }
        }
    }

    public void setColorPick(boolean colorPick) {
        this.colorPick = colorPick;
        for (Shader shader : shaders) {
            if (shader instanceof GridShader) {
                GridShader gridShader = (GridShader) shader;
                gridShader.setColorPick(colorPick);
            }
        }
    }

    @Override
    public void dispose() {
        // This is set before super.dispose() and never cleared.
        disposed = true;
        super.dispose();
    }

    public boolean isPickingMode() {
        return colorPick;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
