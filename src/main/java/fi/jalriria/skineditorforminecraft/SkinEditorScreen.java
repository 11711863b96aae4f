/*
 * Renders a textured character model in 3D and lets the user rotate, zoom, select body parts and
 * paint onto a base skin layer and an overlay layer. Skin pixels arrive from the TextureSource on
 * the first render calls and are split into two RGBA8888 pixmaps, each mirrored by a GPU texture.
 * Touches are classified in touchDown by a picking pass that renders UV coordinates into an
 * offscreen framebuffer. touchUp and touchDragged then rotate, zoom, select a part or hand the
 * texel to paintTexel. Every edit records the previous colours as a HistoryEntry that undo writes
 * back, and the view eases toward target angles, centre and zoom each frame in render.
 */
package fi.jalriria.skineditorforminecraft;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.UBJsonReader;
import fi.jalriria.grid.EdgeFinder;
import fi.jalriria.grid.GridShaderProvider;
import fi.jalriria.skinmodel.FaceDirection;
import fi.jalriria.skinmodel.SkinPart;
import fi.jalriria.skinmodel.SkinRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * libGDX application that owns the model, camera, pixmaps and undo history; create must run before
 * resize, because resize reads the sprite batch, model instance and bounds that create builds.
 */
public class SkinEditorScreen extends ApplicationAdapter {
    /**
     * Supplies the skin texture, which may be null until it is available, and the background
     * texture.
     */
    private TextureSource textureSource;

    private EditorListener listener;

    /**
     * Gesture phase of the current touch, set in touchDown and read by touchDragged and touchUp.
     */
    public enum TouchState {
        NONE,
        ROTATING,
        /**
         * Pointer went down over the model; becomes DRAWING once a drag passes the movement and
         * time thresholds, otherwise a tap selects or paints.
         */
        TOUCH_DOWN,
        DRAWING,
        ZOOM
    }

    private TouchState touchState = TouchState.NONE;

    public enum Tool {
        BRUSH,
        PAINT_BUCKET, ERASER, COLOR_PICKER
    }

    /**
     * Scene-graph node of each body part, found by enum name; parts are hidden by removing their
     * node from the model instance.
     */
    private Map<SkinPart, Node> partNodes;
    /**
     * Part the camera is focused on; while set, every other part is hidden and taps paint instead
     * of selecting.
     */
    private SkinPart selectedPart;

    private Tool tool = Tool.BRUSH;

    private Color brushColor = Color.RED;

    private ModelBatch modelBatch;
    private Environment environment;
    private PerspectiveCamera camera;
    private ModelInstance modelInstance;
    private Model model;
    private BoundingBox bounds;
    private Texture backgroundTexture;
    private SpriteBatch spriteBatch;
    private FrameBuffer pickFrameBuffer;
    private TextureDescriptor<Texture> textureDescriptor;

    private ModelInstance overlayInstance;

    /**
     * Zoom is the camera's distance along +Z from the origin; render eases zoom toward targetZoom.
     */
    private float targetZoom;
    private float zoom;

    /**
     * Target angles in degrees; render eases yaw and pitch toward them, while direct drags set
     * both pairs at once.
     */
    private float targetYaw;
    private float targetPitch;

    private float yaw;
    private float pitch;

    /**
     * Previous pointer position, used to turn drags into per-event deltas.
     */
    private int lastTouchX;
    private int lastTouchY;

    /**
     * Model point that updateTransform moves to the origin; currentCenter eases toward
     * targetCenter in render.
     */
    private Vector3 targetCenter;
    private Vector3 currentCenter;

    /**
     * Base layer: the pixmap is the editable copy and the texture is re-uploaded from it after
     * each edit.
     */
    private Texture skinTexture;
    private Pixmap skinPixmap;

    /**
     * Overlay layer, stored at the base layer's texel positions so both layers share the mesh's
     * UVs.
     */
    private Texture overlayTexture;
    private Pixmap overlayPixmap;

    /**
     * Used as a stack: the newest entry is at the end and undo removes it from there.
     */
    private List<HistoryEntry> undoStack;

    private boolean baseVisible = true;
    private boolean overlayVisible = true;

    private AnimationController animationController;

    /**
     * Framebuffer format that resize managed to create.
     */
    private Pixmap.Format pixelFormat;
    float elapsedTime = 0;
    boolean firstFrame = true;
    private GridShaderProvider shaderProvider;

    private List<SkinPart> visibleParts;
    private boolean wireframe;

    /**
     * Only stores the source; GL objects are built later in create and resize, when a GL context
     * exists.
     */
    public SkinEditorScreen(TextureSource textureSource) {
        this.textureSource = textureSource;
        this.undoStack = new ArrayList<HistoryEntry>();
        // Starts with every part visible; a null list is also treated as all parts by
        // refreshPartVisibility.
        this.visibleParts = SkinPart.allParts();
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void setWireframe(boolean wireframe) {
        this.wireframe = wireframe;
    }

    /**
     * The int is read as packed RGBA8888, the same layout colorToInt produces.
     */
    public void setBrushColor(int color) {
        this.brushColor = new Color(color);
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    /**
     * Also selects the paint target: edits go to the overlay while it is visible, otherwise to the
     * base layer.
     */
    public void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
    }

    public void setVisibleParts(List<SkinPart> parts) {
        this.visibleParts = parts;
        refreshPartVisibility();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Set the viewport on resize
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        System.out.println("resizing");

        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        // The picking framebuffer must match the window size, so the old one is released and
        // rebuilt.
        if (this.pickFrameBuffer != null) {
            this.pickFrameBuffer.dispose();
            this.pickFrameBuffer = null;

        }
        // Formats are tried from richest to poorest; a FrameBuffer constructor that throws
        // IllegalStateException moves on to the next one.
        Pixmap.Format[] formats = {Pixmap.Format.RGBA8888, Pixmap.Format.RGBA4444, Pixmap.Format.RGB565};
        for (int i = 0; i < formats.length; ++i) {
            try {
                this.pixelFormat = formats[i];
                this.pickFrameBuffer = new FrameBuffer(pixelFormat, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
                break;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                continue;

            }
        }
        if (this.pickFrameBuffer == null) {
            throw new RuntimeException("Unable to create framebuffer, therefore color picking is not possible, fml.");
        }
        // The camera is rebuilt with the new aspect ratio, then resetView recomputes zoom and
        // centre from the whole model's bounds.
        this.camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.near = 1f;
        camera.far = 1000f;

        modelInstance.model.calculateBoundingBox(bounds);
        resetView();
        updateCamera();

    }

    @Override
    public void create() {
        System.out.println("creating");
        // The clear colour is white, so empty space in the picking pass reads as r = g = 255,
        // which pickUv treats as no hit.
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glDepthFunc(GL20.GL_ALWAYS);

        this.shaderProvider = new GridShaderProvider();
        modelBatch = new ModelBatch(shaderProvider);

        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));

        // Textures named in the model file are replaced by 1x1 placeholders; the real skin is put
        // into the material's texture descriptor before every draw.
        model = new G3dModelLoader(new UBJsonReader()).loadModel(Gdx.files.internal("skin.g3db"), new TextureProvider() {
            @Override
            public Texture load(String fileName) {
                return new Texture(1, 1, Pixmap.Format.RGBA8888);
            }
        });
        try {
            noop();

        } catch (IOException e) {
            e.printStackTrace();

        }

        modelInstance = new ModelInstance(model);

        partNodes = new HashMap<SkinPart, Node>();
        // Looks up each part's node recursively by the enum constant's name.
        for (SkinPart part : SkinPart.values()) {
            partNodes.put(
                    part, modelInstance.getNode(part.name(), true, true));
        }
        Material skinMaterial = modelInstance.getMaterial("skin");
        // Alpha blending lets the overlay pass show the base layer through its transparent texels.
        skinMaterial.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
        textureDescriptor = skinMaterial.get(TextureAttribute.class, TextureAttribute.Diffuse).textureDescription;
        skinMaterial.set(new ColorAttribute(ColorAttribute.Diffuse, Color.WHITE));
        // Nearest filtering keeps each skin texel a sharp square instead of blurring it into its
        // neighbours.
        textureDescriptor.magFilter = Texture.TextureFilter.Nearest;
        textureDescriptor.minFilter = Texture.TextureFilter.Nearest;
        textureDescriptor.texture = skinTexture;
        targetCenter = new Vector3();
        currentCenter = new Vector3();
        bounds = new BoundingBox();

        animationController = new AnimationController(modelInstance);
        animationController.allowSameAnimation = true;

        backgroundTexture = textureSource.getBackgroundTexture();

        spriteBatch = new SpriteBatch();

        // Pinch gestures go to the GestureDetector first, and the InputProcessor after it handles
        // taps, drags and keys.
        Gdx.input.setInputProcessor(new InputMultiplexer(new GestureDetector(new GestureDetector.GestureAdapter() {
            float lastInitialDistance = 0;

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                return false;
            }

            // A new pinch shows up as a new initialDistance, which restarts lastPinchDistance so
            // the first step is zero.
            @Override
            public boolean zoom(float initialDistance, float distance) {
                if (lastInitialDistance != initialDistance) {
                    lastInitialDistance = initialDistance;
                    lastPinchDistance = initialDistance;
                }
                if (lastPinchDistance != 0) {
                    float diff = lastPinchDistance - distance;
                    // Steps are scaled by the back buffer diagonal: on a 1000 px diagonal,
                    // spreading fingers from 400 to 500 gives diff -100, scaled -0.1, so
                    // targetZoom drops by 25 and the camera moves closer, clamped to 50..500.
                    float maxZoom = (float) Math.sqrt(Gdx.graphics.getBackBufferWidth() * Gdx.graphics.getBackBufferWidth() + Gdx.graphics.getBackBufferHeight() * Gdx.graphics.getBackBufferHeight());
                    float scaledDiff = diff / maxZoom;
                    System.out.println(lastInitialDistance + " " + lastPinchDistance + " " + diff + " " + scaledDiff + " " + distance + " " + maxZoom + " " + targetZoom);
                    targetZoom = Math.max(Math.min(targetZoom + scaledDiff * 250, 500), 50);
                    // Pinch zoom is applied at once rather than eased.
                    zoom = targetZoom;
                    updateCamera();
                }
                lastPinchDistance = distance;

                return true;
            }
        }), new InputProcessor() {
            private long touchStartTime;

            private int touchStartX;
            private int touchStartY;

            @Override
            public boolean keyTyped(char character) {
                // Keyboard shortcuts for tools, layer toggles, animation, view reset, saving and a
                // random colour.
                if (character == 'e') {
                    tool = Tool.ERASER;
                } else if (character == 'b') {
                    tool = Tool.BRUSH;
                } else if (character == 'p') {
                    tool = Tool.PAINT_BUCKET;
                } else if (character == '1') {
                    baseVisible = !baseVisible;
                    refreshPartVisibility();
                } else if (character == '2') {
                    overlayVisible = !overlayVisible;
                    refreshPartVisibility();
                } else if (character == 'a') {
                    // Plays the model's first animation once.
                    animationController.setAnimation(model.animations.get(0).id, 1);
                } else if (character == 'r') {
                    resetView();
                } else if (character == 's') {
                    // Writes only the base layer pixmap; the overlay is not part of this file.
                    PixmapIO.writePNG(new FileHandle("skin.png"), skinPixmap);

                } else if (character == 'c') {
                    brushColor = new Color((float) Math.random(),
                            (float) Math.random(), (float) Math.random(), 1);
                } else if (character == 'i') {
                    tool = Tool.COLOR_PICKER;
                } else if (character == 't') {
                    // Hides the head node until the next refreshPartVisibility call adds it back.
                    modelInstance.nodes.removeValue(partNodes.get(SkinPart.HEAD), false);
                } else if (character == 'd') {
                } else if (character == 'g') {
                    Texture newTexture = new Texture(new FileHandle("skin.png"));
                    newTexture.getTextureData().prepare();
                    Map<SkinPart, Boolean> partVisibility = new HashMap<SkinPart, Boolean>();
                    partVisibility.put(SkinPart.HEAD, false);

                    newTexture.dispose();
                }

                System.out.println(tool);
                return false;

            }

            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                long currentTime = System.currentTimeMillis();
                System.out.println("touchDown:" + (touchStartTime - currentTime));
                // A second touch within 250 ms of the previous one starts a zoom drag; on the very
                // first touch touchStartTime is 0, so the gap is large and this branch is skipped.
                if (currentTime - touchStartTime < 250) {
                    touchState = TouchState.ZOOM;
                } else {
                    // A touch that hits the model may paint or select; a touch on empty space
                    // rotates the view.
                    Vector2 uv = pickUv(x, y);
                    System.out.println(uv);
                    if (uv != null) {
                        touchState = TouchState.TOUCH_DOWN;
                    } else {
                        touchState = TouchState.ROTATING;
                    }
                }
                System.out.println(touchState);
                // Every touch records its start time and position for the double-tap test and for
                // isNearStart.
                touchStartTime = currentTime;
                lastTouchX = x;
                lastTouchY = y;
                touchStartX = x;
                touchStartY = y;
                return true;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                long elapsedTouchTime = System.currentTimeMillis() - touchStartTime;
                if (touchState == TouchState.DRAWING) {
                    paintAt(x, y);
                } else if (touchState == TouchState.TOUCH_DOWN) {
                    Vector2 uv = pickUv(x, y);
                    if (uv != null) {
                        // Only a tap that barely moved, with no part focused, selects; otherwise
                        // the tap paints the texel under the pointer.
                        if (selectedPart == null && isNearStart(x, y)) {
                            SkinRegion region = SkinRegion.findAt((int) uv.x, (int) uv.y, true);

                            if (region != null) {
                                SkinPart part = region.getPart();
                                System.out.println("uv: " + uv.x + " " + uv.y + " " + part);

                                // Bounds shrink to the chosen part, so the zoom and centre
                                // computed next frame that part alone.
                                partNodes.get(part).calculateBoundingBox(bounds);
                                selectedPart = part;
                                updateZoom(2);
                                refreshPartVisibility();
                                updateCenter();
                                updateTransform();

                                FaceDirection face = region.getSide();
                                // Pitch is chosen so the face's normal points at the camera; a
                                // normal of (0, 1, 0) gives asin(-1) = -90 degrees.
                                targetPitch = (float) Math.toDegrees(Math.asin(-face.getY()));

                                // Yaw is the normal's angle in the XZ plane; a normal of (1, 0, 0)
                                // gives 90 degrees.
                                float facingYaw = (float) Math.toDegrees(Math.atan2(face.getX(), face.getZ()));
                                System.out.println(facingYaw);

                                if (facingYaw != yaw) {
                                    // Turn the shorter way round
                                    float diff = facingYaw - yaw % 360;
                                    // Trying diff plus and minus 360 keeps the turn under a half
                                    // circle: from yaw 170 to facing -90, diff is -260, but +100
                                    // is shorter, so targetYaw becomes 270.
                                    float alternateDiff1 = diff + 360;
                                    float alternateDiff2 = diff - 360;

                                    if (Math.abs(alternateDiff1) < Math.abs(diff)) {
                                        diff = alternateDiff1;
                                    }
                                    if (Math.abs(alternateDiff2) < Math.abs(diff)) {
                                        diff = alternateDiff2;
                                    }
                                    targetYaw = yaw + diff;
                                }
                                if (listener != null) {
                                    listener.onPartSelected();
                                }
                            }
                        } else {
                            paintAt(x, y);
                        }

                    }
                } else if (touchState == TouchState.ROTATING) {
                    // Only quick taps step the view; slower releases in the rotating state do
                    // nothing more.
                    if (elapsedTouchTime < 250) {

                        System.out.println(targetYaw + " " + targetPitch);
                        // A quick tap on empty space steps the view 90° toward the nearest edge.
                        // RIGHT from yaw 30 gives 90, from 90 gives 180 and from -30 gives 0.
                        // LEFT from 30 gives 0 and from 200 gives 180.
                        EdgeFinder.Edge edge = EdgeFinder.nearestEdge(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), x, y);
                        switch (edge) {
                            case BOTTOM:
                                targetPitch = nextQuarter(targetPitch);
                                break;
                            case TOP:
                                targetPitch = -nextQuarter(-targetPitch);
                                break;
                            case LEFT:
                                targetYaw = -nextQuarter(-targetYaw);
                                break;
                            case RIGHT:
                                targetYaw = nextQuarter(targetYaw);
                                break;
                        }

                        // Pitch is clamped so the model never flips past looking straight up or
                        // down.
                        targetPitch = Math.max(-90, targetPitch);
                        targetPitch = Math.min(90, targetPitch);
                    }
                }
                // Clearing the pinch distance makes the next pinch begin from its own initial
                // distance.
                lastPinchDistance = 0;
                return false;
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                long elapsedTouchTime = System.currentTimeMillis() - touchStartTime;
                boolean nearStart = isNearStart(x, y);
                // Movement is acted on when a part is focused, after 100 ms or once the finger
                // leaves the start area, so a short, still tap is not taken as a drag.
                if (selectedPart != null || (elapsedTouchTime > 100 || !nearStart)) {
                    Vector2 uv = pickUv(x, y);
                    if (uv != null) {
                        System.out.println("uv: " + uv.x + " " + uv.y);
                    }
                    // The first qualifying drag over the model turns the touch into a painting
                    // stroke.
                    if (touchState == TouchState.TOUCH_DOWN) {
                        touchState = TouchState.DRAWING;
                    }

                    // Deltas are fractions of the screen size; a drag from right to left gives a
                    // positive diffX.
                    float diffX = (lastTouchX - x) / (float) Gdx.graphics.getWidth();
                    float diffY = (lastTouchY - y) / (float) Gdx.graphics.getHeight();

                    if (touchState == TouchState.ROTATING) {
                        System.out.println(diffY + " " + (lastTouchY - y) + " / " + Gdx.graphics.getHeight());
                        rotateModel(diffX, diffY);
                    } else if (touchState == TouchState.DRAWING) {
                        paintAt(x, y);
                    } else if (touchState == TouchState.ZOOM) {
                        // Dragging down by 10% of the screen height gives diffY -0.1 and adds 50
                        // to the zoom, moving the camera away, clamped to 50..500.
                        targetZoom = Math.max(Math.min(targetZoom - diffY * 500, 500), 50);
                        System.out.println(targetZoom);
                        zoom = targetZoom;
                        updateCamera();
                    }
                }
                lastTouchX = x;
                lastTouchY = y;
                return false;
            }

            private boolean isNearStart(int x, int y) {
                // Near means less than 1% of the screen diagonal, about 22 px on a 1920x1080
                // screen.
                return distanceFromStart(x, y) < 0.01;
            }

            // Distance from the touch start, relative to the screen diagonal
            private float distanceFromStart(int x, int y) {
                float dx = touchStartX - x;
                float dy = touchStartY - y;

                return (float) (Math.sqrt(dx * dx + dy * dy) / Math.sqrt(Gdx.graphics.getWidth() * Gdx.graphics.getWidth() + Gdx.graphics.getHeight() * Gdx.graphics.getHeight()));
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }

            @Override
            public boolean keyDown(int keycode) {
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }
        }));
        if (listener != null) {
            listener.onCreated();
        }
    }

    /**
     * Last pinch spacing, shared by the gesture adapter and touchUp; 0 means no pinch step has
     * been taken yet.
     */
    private float lastPinchDistance;

    /**
     * The next multiple of 90 strictly above the angle. The remainder is taken as a floor modulo,
     * so negative angles step one quarter turn too: -30 gives 0, not 90.
     */
    static float nextQuarter(float angle) {
        // For 30: 30 % 90 is 30, (30 + 90) % 90 is 30, so 30 + 60 gives 90; an exact multiple such
        // as 90 moves on to 180.
        return angle + (90 - ((angle % 90) + 90) % 90);
    }

    /**
     * Splits the source skin into the base pixmap and an overlay pixmap with the same layout, then
     * uploads both as textures.
     */
    private void loadSkin(Texture skinFrame) {
        TextureData textureData = skinFrame.getTextureData();
        // consumePixmap may return null, in which case nothing changes and isReady stays false, so
        // render tries again next frame.
        Pixmap skinPixelsSource = textureData.consumePixmap();

        if (skinPixelsSource != null) {
            skinPixmap = copyPixmap(skinPixelsSource);
            overlayPixmap = new Pixmap(skinPixelsSource.getWidth(), skinPixelsSource.getHeight(), Pixmap.Format.RGBA8888);
            // Blending is off so transparent overlay texels are copied as they are rather than
            // mixed.
            overlayPixmap.setBlending(Pixmap.Blending.None);

            for (SkinPart part : SkinPart.values()) {
                // Each part's overlay block is read from its offset position in the skin and
                // written at the part's base position, so one UV lookup serves both layers.
                overlayPixmap.drawPixmap(skinPixmap,
                        part.getX(),
                        part.getY(),
                        part.getX() + part.getXOffset(),
                        part.getY() + part.getYOffset(),
                        part.getWidth(),
                        part.getHeight());
            }
            skinPixelsSource.dispose();
            skinTexture = new Texture(skinPixmap, Pixmap.Format.RGBA8888, false);
            overlayTexture = new Texture(overlayPixmap, Pixmap.Format.RGBA8888, false);
        }
    }

    /**
     * The animation id is lowercased before the comparison but the suffix is not, so only a
     * lowercase suffix can match mixed-case ids; the first match plays once and resets the view.
     */
    public void selectAnimationBySuffix(String suffix) {
        if (animationController != null) {
            for (Animation anim : model.animations) {
                if (anim.id.toLowerCase().endsWith(suffix)) {
                    animationController.setAnimation(anim.id, 1);
                    resetView();
                    break;
                }
            }
        }
    }

    /**
     * True only once loadSkin has produced both layers; render keeps loading from the source until
     * then.
     */
    public boolean isReady() {
        return skinTexture != null && overlayTexture != null && skinPixmap != null && overlayPixmap != null;
    }

    /**
     * After this isReady is false, so the next render loads the skin again from the TextureSource.
     */
    public void releaseTextures() {
        if (skinTexture != null) {
            skinTexture.dispose();
        }
        skinTexture = null;
        if (overlayTexture != null) {
            overlayTexture.dispose();
        }
        overlayTexture = null;
        if (skinPixmap != null) {
            skinPixmap.dispose();
        }
        skinPixmap = null;
        if (overlayPixmap != null) {
            overlayPixmap.dispose();
        }
        overlayPixmap = null;
    }

    private void rotateModel(float dx, float dy) {
        System.out.println("rotateModel: " + dx + " " + dy);
        // A drag across the full screen width turns the model 360 degrees, and across the full
        // height 180 degrees.
        targetYaw -= dx * 360;
        targetPitch -= dy * 180;
        targetPitch = Math.max(-90, targetPitch);
        targetPitch = Math.min(90, targetPitch);
        // Current angles jump to the targets so dragging follows the finger without easing.
        yaw = targetYaw;
        pitch = targetPitch;
        updateTransform();
    }

    public void resetView() {
        selectedPart = null;
        modelInstance.model.calculateBoundingBox(bounds);
        System.out.println(bounds.toString());
        // While an animation is still running the zoom is 1.5 times the model size, leaving room
        // for the animated limbs; otherwise it is 1.
        AnimationController.AnimationDesc anim = animationController.current;
        updateZoom(anim != null && anim.time < anim.duration ? 1.5f : 1);
        refreshPartVisibility();
        updateCenter();
        updateTransform();
        if(listener != null) {
            listener.onViewReset();
        }
    }

    private void updateCenter() {
        bounds.getCenter(targetCenter);
        System.out.println("new center: " + targetCenter.toString());
    }

    private void updateZoom(float imageScale) {
        // Zoom is the largest bounding extent times the scale: bounds of 16 x 32 x 8 at scale 1.5
        // give 48.
        targetZoom = Math.max(Math.max(bounds.getDepth(), bounds.getHeight()), bounds.getWidth()) * imageScale;
    }

    private void updateCamera() {
        // The camera stays on the +Z axis looking at the origin; rotation and centring are applied
        // to the model instead.
        camera.position.set(0, 0, zoom);
        camera.lookAt(0, 0, 0);
        camera.update();
    }

    public void refreshPartVisibility() {
        if (partNodes != null) {
            for (Map.Entry<SkinPart, Node> entry : partNodes.entrySet()) {
                SkinPart part = entry.getKey();
                Node node = entry.getValue();
                // Parsed as (listed and nothing selected) or (this part is selected), so a
                // selected part is shown even when the visible list excludes it.
                boolean visible = (visibleParts == null || visibleParts.contains(part)) && selectedPart == null || selectedPart == part;
                setPartVisible(node, visible);
            }
        }
    }

    private void setPartVisible(Node node, boolean visible) {
        if (visible) {
            // The contains check uses identity and keeps a node from being added twice.
            if (!modelInstance.nodes.contains(node, false)) {
                modelInstance.nodes.add(node);
            }
        } else {
            modelInstance.nodes.removeValue(node, false);
        }
    }

    /**
     * Produces an independent RGBA8888 copy with blending off, so the source's alpha values are
     * kept as they are.
     */
    private Pixmap copyPixmap(Pixmap sourcePixmap) {
        Pixmap pixmap = new Pixmap(sourcePixmap.getWidth(), sourcePixmap.getHeight(),
                Pixmap.Format.RGBA8888);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.drawPixmap(sourcePixmap, 0, 0);

        return pixmap;
    }

    private Pixmap pixmapFor(boolean overlay) {
        return overlay ? overlayPixmap : skinPixmap;
    }

    private Texture textureFor(boolean overlay) {
        return overlay ? overlayTexture : skinTexture;
    }

    private void paintAt(int x, int y) {
        paintTexel(pickUv(x, y));
    }

    /**
     * Applies the tool at the texel the picking pass found under the pointer (null: none).
     */
    void paintTexel(Vector2 uv) {
        List<PixelChange> changes;
        Pixmap targetMap = pixmapFor(overlayVisible);
        Texture targetTexture = textureFor(overlayVisible);
        final int brushRgba = colorToInt(brushColor);
        if (uv != null) {
            final int uvX = (int) uv.x;
            final int uvY = (int) uv.y;
            // Layer 1 is the overlay and 0 the base; undo uses the same numbers to find the
            // pixmap.
            final int layer = overlayVisible ? 1 : 0;
            switch (tool) {
                case BRUSH:
                case ERASER:
                    int color = brushRgba;
                    System.out.println("Drawing on x: " + uvX + ", y:" + uvY);
                    if (tool == Tool.ERASER) {
                        // Eraser writes 0, a fully transparent texel; an overlay texel that is
                        // already 0 triggers the nothing-to-erase callback.
                        if (overlayVisible && targetMap.getPixel(uvX, uvY) == 0) {
                            listener.onNothingToErase();
                        }
                        color = 0;
                    }
                    final int oldColor = targetMap.getPixel(uvX, uvY);
                    if (color != oldColor) {
                        changes = new ArrayList<PixelChange>() {{
                            add(new PixelChange(uvX, uvY, layer, oldColor));
                        }};
                        System.out.println("Recoloring " + uvX + " " + uvY + " from " + Integer.toHexString(oldColor) + " to " + Integer.toHexString(color));
                        targetMap.drawPixel(uvX, uvY, color);
                        // The whole pixmap is uploaded again so the GPU texture matches the edited
                        // pixel.
                        targetTexture.draw(targetMap, 0, 0);

                        listener.onTextureChanged();
                    } else {
                        changes = null;
                        System.out.println("Colors already match (" + Integer.toHexString(color) + ")");
                    }
                    break;
                case COLOR_PICKER:
                    // Pixels are read as RGBA8888 and reported as ARGB; an empty overlay texel
                    // falls back to the base layer at the same position.
                    int newCol = swapColorBits(targetMap.getPixel(uvX, uvY));
                    if(newCol == 0 && overlayVisible){
                        newCol = swapColorBits(skinPixmap.getPixel(uvX, uvY));
                    }
                    // A colour equal to the current brush, or one that is all zero, is not
                    // reported.
                    if(newCol != swapColorBits(brushRgba) && newCol != 0){
                        listener.onColorPicked(newCol);
                    }
                    changes = null;
                    break;
                case PAINT_BUCKET:
                    SkinRegion region = SkinRegion.findAt(uvX, uvY, true);
                    // The fill replaces only texels exactly equal to the touched colour; a fully
                    // transparent touched texel also raises the empty-pixel callback.
                    int oldCol = targetMap.getPixel(uvX, uvY);
                    if(oldCol == 0){
                        listener.onFillOnEmptyPixel();
                    }
                    if (oldCol != brushRgba && region != null) {
                        changes = new ArrayList<PixelChange>();
                        targetMap.drawPixel(uvX, uvY, brushRgba);
                        changes.add(new PixelChange(uvX, uvY, layer, oldCol));
                        // Flood fill within the touched region
                        Stack<Vector2> stack = new Stack<Vector2>();
                        stack.push(new Vector2(uv.x, uv.y));
                        // The list grows while it is walked by index, so points are handled in the
                        // order they were found; Vector2 compares by value, so contains keeps a
                        // point from being queued twice.
                        for (int j = 0; j < stack.size(); ++j) {
                            final Vector2 point = stack.get(j);
                            List<Vector2> neighbours = new ArrayList<Vector2>();
                            neighbours.add(new Vector2(point).add(1, 0));
                            neighbours.add(new Vector2(point).add(-1, 0));
                            neighbours.add(new Vector2(point).add(0, 1));
                            neighbours.add(new Vector2(point).add(0, -1));

                            for (Vector2 nextPoint : neighbours) {
                                int nextColor = targetMap.getPixel((int)nextPoint.x, (int)nextPoint.y);
                                // Neighbours must stay inside the touched region and still have
                                // the original colour; filled texels now hold the brush colour, so
                                // they fail the colour test.
                                if (!stack.contains(nextPoint)
                                        && region.contains((int)nextPoint.x, (int)nextPoint.y, true)
                                        && nextColor == oldCol) {


                                    // Each filled texel stores the old colour so undo restores the
                                    // whole fill as one step.
                                    changes.add(new PixelChange((int)nextPoint.x, (int)nextPoint.y, layer, oldCol));
                                    targetMap.drawPixel((int)nextPoint.x, (int)nextPoint.y, brushRgba);
                                    stack.push(nextPoint);
                                }
                            }
                        }
                        targetTexture.draw(targetMap, 0, 0);
                        listener.onTextureChanged();
                    } else {
                        changes = null;
                    }
                    break;
                default:
                    changes = null;
            }
            if (changes != null) {
                pushUndo(changes);
            }
        }
    }

    private void pushUndo(List<PixelChange> changes) {
        undoStack.add(new HistoryEntry(changes));
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    // Moves the lowest byte (alpha) to the top
    private int swapColorBits(int color) {
        System.out.println(Integer.toHexString(color));
        // RGBA8888 to ARGB8888: 0xFF0000FF, opaque red, becomes 0xFFFF0000.
        color = (color & 0xFF) << 24 | (color >>> 8);
        System.out.println(Integer.toHexString(color));
        return color;
    }

    public boolean hasUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    public void undo() {
        if (undoStack.size() > 0) {
            // The entry is removed at once, so hasUndo reflects it immediately. The pixel writes
            // run later through the Runnable passed to Gdx.app.postRunnable.
            final HistoryEntry entry = undoStack.remove(undoStack.size() - 1);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Writes the stored old colours back in the order they were recorded and
                    // uploads the pixmap after each one.
                    for (PixelChange change : entry.getChanges()) {
                        boolean overlay = change.getLayer() == 1;
                        Pixmap mapTarget = pixmapFor(overlay);
                        Texture texture = textureFor(overlay);
                        mapTarget.drawPixel(change.getX(), change.getY(), change.getColor());
                        texture.draw(mapTarget, 0, 0);
                    }
                    listener.onTextureChanged();
                }
            });

        }
    }

    public void pasteTexture(Texture texture) {
        pasteTextureToLayer(texture, overlayVisible);
    }

    /**
     * Copies every texel of the texture whose low byte, the alpha in RGBA8888, is non-zero onto
     * the chosen layer, and records the whole paste as one undo entry.
     */
    public void pasteTextureToLayer(Texture texture, boolean overlay) {
        TextureData textureData = texture.getTextureData();
        if (!textureData.isPrepared()) {
            textureData.prepare();
        }
        Pixmap newTexturePixels = textureData.consumePixmap();
        Pixmap textureMap = pixmapFor(overlay);
        Texture targetTexture = textureFor(overlay);

        List<PixelChange> changes = new ArrayList<PixelChange>();
        for (int y = 0; y < texture.getHeight(); ++y) {
            for (int x = 0; x < texture.getWidth(); ++x) {
                int newColor = newTexturePixels.getPixel(x, y);
                int oldColor = textureMap.getPixel(x, y);
                // Fully transparent source texels leave the layer unchanged and are not recorded.
                if ((newColor & 0xFF) != 0) {
                    changes.add(new PixelChange(x, y, overlay ? 1 : 0, oldColor));
                    textureMap.drawPixel(x, y, newColor);
                }
            }
        }
        // The pixmap is disposed only when the texture data reports that the caller owns it.
        if (textureData.disposePixmap()) {
            newTexturePixels.dispose();
        }
        targetTexture.draw(textureMap, 0, 0);
        if (changes.size() > 0) {
            pushUndo(changes);
        }
        listener.onTextureChanged();
    }

    public int colorToInt(Color color) {
        // Packs as RGBA8888, the red byte highest: opaque red (1, 0, 0, 1) becomes 0xFF0000FF.
        int col = 0;
        col |= (int) (color.r * 255) << 24;
        col |= (int) (color.g * 255) << 16;
        col |= (int) (color.b * 255) << 8;
        col |= (int) (color.a * 255);
        return col;
    }

    // Reads the UV coordinate encoded in the picking render under the pointer
    private Vector2 pickUv(int x, int y) {
        Vector2 hit;
        try {

            pickFrameBuffer.begin();

            renderPicking();
            int height = Gdx.graphics.getHeight();
            // Touch Y grows downward but GL pixel rows grow upward, so on a 1000 px screen a touch
            // at y = 0 reads row 999.
            int flippedY = height - 1 - y;

            Pixmap sourcePixels;
            sourcePixels = ScreenUtils.getFrameBufferPixmap(x, flippedY, 1, 1);

            Color pixelColor = new Color(sourcePixels.getPixel(0, 0));
            sourcePixels.dispose();
            int u = (int) (pixelColor.r * 255);
            int v = (int) (pixelColor.g * 255);
            // White, the clear colour, means the pointer is not over the model.
            if (u == 255 && v == 255) {
                hit = null;
            } else {
                hit = new Vector2(u, v);
            }
        } finally {
            // end is in finally so the default framebuffer is restored even if the render or read
            // throws.
            pickFrameBuffer.end();
        }
        return hit;
    }

    private void updateTransform() {
        // Each scl(-1) flips currentCenter in place, so the translations use c and -c in turn; the
        // product reduces to pitch about X times yaw about Y times a translation by -c, which
        // turns the model about its centre at the origin.
        modelInstance.transform.idt()
                .translate(currentCenter.scl(-1))
                .mul(
                        new Matrix4().translate(currentCenter.scl(-1))
                                .rotate(new Quaternion(new Vector3(1, 0, 0), pitch))
                                .translate(currentCenter.scl(-1))
                                .translate(currentCenter.scl(-1))
                                .rotate(new Quaternion(new Vector3(0, 1, 0), yaw))
                                .translate(currentCenter.scl(-1)));
        // The chain flips the vector an odd number of times, and this last flip gives
        // currentCenter back its original sign.
        currentCenter.scl(-1);
    }

    @Override
    public void render() {
        if (!isReady()) {
            // The skin is loaded lazily because the source may not have a texture yet; the source
            // frame is disposed once its pixels are copied.
            Texture skinFrame = textureSource.getSkinTexture();
            if (skinFrame != null) {
                loadSkin(skinFrame);
                skinFrame.dispose();
            }
        }
        elapsedTime += Gdx.graphics.getDeltaTime();
        if (currentCenter.dst(targetCenter) > 0.01) {
            // Each easing step covers a fixed share of what remains: a zoom going from 100 to 200
            // becomes 110, then 119, and so on until within 0.1.
            currentCenter.lerp(targetCenter, 0.1f);
            updateTransform();
        }

        if (Math.abs(targetZoom - zoom) > 0.1f) {

            zoom = zoom + (targetZoom - zoom) * 0.1f;
            updateCamera();
        }

        if (Math.abs(targetYaw - yaw) > 0.1f) {
            // Angles ease faster, by a quarter of the gap each frame.
            yaw = yaw + (targetYaw - yaw) * 0.25f;
            updateTransform();
        }
        if (Math.abs(targetPitch - pitch) > 0.1f) {
            pitch = pitch + (targetPitch - pitch) * 0.25f;
            updateTransform();
        }
        animationController.update(Gdx.graphics.getDeltaTime());
        renderScene();
        if (firstFrame) {
            if (listener != null) {
                listener.onFirstFrameRendered();
            }
            firstFrame = false;
        }

    }

    /**
     * Draws the background, then the same model twice, once with each layer's texture, so the
     * overlay sits on top of the base layer.
     */
    private void renderScene() {

        if (this.shaderProvider.isPickingMode()) {
            System.out.println("renderScene " + this.shaderProvider.isPickingMode() + " :O");
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        drawBackground();
        shaderProvider.setShowGrid(wireframe);
        if (baseVisible && skinTexture != null && modelInstance != null) {
            // A batch still begun, with a camera set, is ended first so begin does not fail.
            if (modelBatch.getCamera() != null) {
                modelBatch.end();
            }
            try {
                modelBatch.begin(camera);
                textureDescriptor.texture = skinTexture;
                modelBatch.render(modelInstance, environment);
                if (overlayInstance != null) {
                    modelBatch.render(overlayInstance, environment);
                }
            } finally {

                modelBatch.end();
            }
        }
        if (overlayVisible && overlayTexture != null && modelInstance != null) {
            if (modelBatch.getCamera() != null) {
                modelBatch.end();
            }
            try {

                modelBatch.begin(camera);
                textureDescriptor.texture = overlayTexture;
                modelBatch.render(modelInstance, environment);
                if (overlayInstance != null) {
                    modelBatch.render(overlayInstance, environment);
                }
            } finally {
                modelBatch.end();

            }
        }
    }

    /**
     * Draws the model with the shader's colour-pick mode on, which pickUv reads back; hidden parts
     * are absent from the model instance, so they can never be picked.
     */
    private void renderPicking() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);


        // The grid is turned off so it cannot change the encoded UV colours.
        shaderProvider.setShowGrid(false);
        shaderProvider.setColorPick(true);
        if (skinTexture != null && modelInstance != null) {

            try {

                modelBatch.begin(camera);
                textureDescriptor.texture = skinTexture;
                modelBatch.render(modelInstance, environment);
            } finally {
                modelBatch.end();

            }
        }
        shaderProvider.setColorPick(false);

    }

    private void drawBackground() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        // A square with the larger screen side covers the screen: 1080 x 1920 gets a 1920 x 1920
        // square drawn from the bottom-left corner.
        int size = width <= height ? height : width;
        try {
            spriteBatch.begin();
            spriteBatch.draw(backgroundTexture, 0, 0, size, size);
        } finally {
            spriteBatch.end();
        }
    }

    private void noop() throws IOException {
    }

    /**
     * Releases every GL object and pixmap this class created, including the picking framebuffer
     * from resize.
     */
    @Override
    public void dispose() {
        System.out.println("Disposing");
        modelBatch.dispose();
        spriteBatch.dispose();
        backgroundTexture.dispose();
        model.dispose();
        if (skinPixmap != null) {
            skinPixmap.dispose();
        }

        if (skinTexture != null) {
            skinTexture.dispose();
        }
        if (overlayPixmap != null) {
            overlayPixmap.dispose();
        }

        if (overlayTexture != null) {
            overlayTexture.dispose();
        }
        if (pickFrameBuffer != null) {
            pickFrameBuffer.dispose();
        }
    }

    /**
     * Returns a new pixmap in the source layout, which the caller must dispose, or null before a
     * skin is loaded.
     */
    public Pixmap getCompositeSnapshot() {
        Pixmap composite;
        if (skinPixmap != null) {
            composite = copyPixmap(skinPixmap);

            for (SkinPart part : SkinPart.values()) {
                // The inverse of loadSkin's split: each overlay block is copied from the base
                // position back to its offset position, without blending.
                composite.drawPixmap(overlayPixmap,
                        part.getX() + part.getXOffset(),
                        part.getY() + part.getYOffset(),
                        part.getX(),
                        part.getY(),
                        part.getWidth(),
                        part.getHeight());
            }
        } else {
            composite = null;
        }
        return composite;
    }

    public boolean hasSelectedPart() {
        return selectedPart != null;
    }

    public interface TextureSource {
        Texture getSkinTexture();

        Texture getBackgroundTexture();
    }

    /**
     * Callbacks from editing and view events; several paths call them without a null check, so one
     * must be set before painting or undoing.
     */
    public interface EditorListener {
        void onNothingToErase();

        void onHistoryChanged();

        void onFillOnEmptyPixel();

        void onCreated();

        void onFirstFrameRendered();

        void onTextureChanged();

        void onViewReset();

        void onPartSelected();

        void onColorPicked(int color);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect undo directly.
     */
    public List<HistoryEntry> getUndoStack() {
        return undoStack;
    }

    public void setUndoStack(List<HistoryEntry> undoStack) {
        this.undoStack = undoStack;
    }
}
