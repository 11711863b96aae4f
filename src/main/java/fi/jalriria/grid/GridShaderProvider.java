package fi.jalriria.grid;

import com.badlogic.gdx.graphics.a.f.e;
import com.badlogic.gdx.graphics.a.h;
import com.badlogic.gdx.graphics.a.j;

/**
 * b(h) returns a new GridShader with both flags false. The toggles below change only shaders
 * already held in a.
 */
public class GridShaderProvider extends e {
    private boolean initialized;

    @Override
    protected j b(h renderable) {
        return new GridShader(renderable);
    }

    public void setShowGrid(boolean show) {
        for (j shader : a) {
            if (shader instanceof GridShader) {
                GridShader gridShader = (GridShader) shader;
                gridShader.setShowGrid(show);
            }
        }
    }

    public void setColorPick(boolean color) {
        for (j shader : a) {
            if (shader instanceof GridShader) {
                GridShader gridShader = (GridShader) shader;
                gridShader.setColorPick(color);
            }
        }
    }

    @Override
    public void a() {
        // This is set before super.a() and never cleared.
        initialized = true;
        super.a();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
