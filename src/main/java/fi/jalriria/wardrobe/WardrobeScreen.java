/*
 * Renders a libGDX 3D scene in which one skin model stands at the centre and a horizontal carousel
 * of copies of the same model, each wearing an armor texture from an ArmorSource, slides past it.
 * A touch is first colour-picked against the centre model: a hit rotates it, while a miss drags
 * the carousel by changing targetPosition. render eases displayPosition towards targetPosition,
 * and touchUp snaps targetPosition to a whole number. When a load is pending or the source has
 * items, renderScene calls updateSlots, which recycles a fixed ring of ArmorSlot objects so that
 * slot i holds armor index lastLoadedIndex + i. create must run before render, resize or any
 * touch, because it builds the camera, model, framebuffer and slot arrays they use.
 */
package fi.jalriria.wardrobe;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.BoundingBox;
import fi.jalriria.ValueHolder;
import fi.jalriria.grid.EdgeFinder;
import fi.jalriria.grid.GridShaderProvider;
import fi.jalriria.skinmodel.SkinPart;
import fi.jalriria.skinmodel.SkinPartGroup;

/**
 * Responsible for rendering model in the wardrobe
 */
public class WardrobeScreen extends ApplicationAdapter {

    // event listener
    private SelectionListener listener;

    // outfit that we want to show
    private SkinPartGroup outfit;

    // loaded skin model
    private Model model;

    /**
     * Draws the background in screen pixels; initFrameBuffer resets its projection to the window
     * size.
     */
    private SpriteBatch spriteBatch;
    private Texture backgroundTexture;

    // main view camera
    private PerspectiveCamera camera;

    // 3d rendering
    private ModelBatch batch;
    /**
     * One instance is reused for every draw: the centre model and each armor slot only swap its
     * transform and diffuse texture before rendering.
     */
    private ModelInstance modelInstance;
    private Environment environment;
    private Material skinMaterial;
    /**
     * Last touch position in screen pixels; touchDragged measures each move from it and then
     * overwrites it.
     */
    private int touchX, touchY;

    // texture for the model
    private Texture modelTexture;
    /**
     * Supplies the armor count and textures; setSource raises sourceChanged so the next
     * updateSlots releases and reloads every slot.
     */
    private ArmorSource source;
    private boolean sourceChanged;
    /**
     * Armor index shown by armorSlots[0]. It starts at Integer.MAX_VALUE so the first updateSlots
     * sees a nonzero offset and loads every slot.
     */
    private int lastLoadedIndex = Integer.MAX_VALUE;
    /**
     * Lets render call onReady once, after the first frame has been drawn.
     */
    private boolean firstFrameFlag = true;
    private GridShaderProvider shaderProvider;
    // animation
    float elapsedTime = 0;
    /**
     * targetPosition is the carousel position chosen by input, an armor index that is fractional
     * while dragging; displayPosition is the position actually drawn.
     */
    private float targetPosition,displayPosition;
    /**
     * Bounds of the untransformed model, filled in initFrameBuffer; its width sets the spacing
     * between carousel models.
     */
    private BoundingBox bounds;
    private ArmorSlot[] armorSlots;
    /**
     * Same length as armorSlots; updateSlots fills it with the rearranged slots and then swaps the
     * two arrays.
     */
    private ArmorSlot[] spareSlots;
    // model textures
    private TextureDescriptor<Texture> textureDescriptor;
    /**
     * Centre of bounds; applyTransform negates it several times in place and leaves it at its
     * original value.
     */
    private Vector3 modelCenter;
    // scene update
    private AnimationController animationController;
    // frame buffer for color picking
    private FrameBuffer frameBuffer;
    // model rotation
    private float yaw, pitch;
    // drag mode
    private DragMode dragMode;
    /**
     * Screen-space size in pixels of the model bounds, projected max minus projected min; its x
     * sizes the slot ring and turns drag distance into carousel steps.
     */
    private Vector3 dragScale;
    // texture provider
    private TexturePair textureProvider;
    private Pixmap basePixmap;

    /**
     * The background texture is fetched from the pair once in create; the skin texture is fetched
     * on every loadModelTexture.
     */
    public WardrobeScreen(TexturePair texturePair) {
        textureProvider = texturePair;
    }

    /**
     * The outfit's parts decide which regions requestArmor keeps and which applySelectedArmor
     * copies, so it must be set before any armor finishes loading.
     */
    public void setOutfit(SkinPartGroup outfit) {
        this.outfit = outfit;
    }

    public void setSource(ArmorSource source) {
        this.source = source;
        sourceChanged = true;
    }

    /**
     * Works out the first index of the visible window, start = (int) targetPosition - (slots - 1)
     * / 2. For example, 8 slots at targetPosition 10 give start 7, covering indices 7 to 14. If
     * start moved, slots already holding an index still in the window are moved rather than
     * reloaded.
     */
    public void updateSlots() {

        // handle armor loading here
        int start = (int) targetPosition - (armorSlots.length - 1)/2;

        // Positive when the window moved towards lower indices, negative when it moved towards
        // higher ones.
        int offset = lastLoadedIndex - start;

        if (offset != 0 || sourceChanged) {
            if (sourceChanged) {
                System.out.println("Source changed - loading..");
                for (int i=0; i<armorSlots.length; i++) {
                    if (armorSlots[i] != null) {
                        armorSlots[i].release();
                        loadSlot(armorSlots[i], start + i);
                    }
                }
                sourceChanged = false;
            } else {

                int absOffset = Math.abs(offset);

                // Window moved left: each kept slot shifts right by absOffset, and the slots
                // pushed off the right end are released, placed into the freed left positions and
                // reloaded with start + i.
                if (offset > 0) {
                    for (int i = armorSlots.length - 1; i >= absOffset; i--) {
                        spareSlots[i] = armorSlots[i - absOffset];
                    }
                    // When absOffset is at least the slot count, the loop above does nothing and
                    // this loop reloads every slot, which is what happens on the first call.
                    for (int i = 0; i < Math.min(absOffset, armorSlots.length); i++) {
                        int j = armorSlots.length - i - 1;
                        spareSlots[i] = armorSlots[j];
                        spareSlots[i].release();
                        loadSlot(spareSlots[i], i + start);
                    }
                } else {
                    // Window moved right. With slots [A,B,C,D] showing 5 to 8 and start now 6
                    // (offset -1), A goes to position 3 and loads index 9, and B, C and D move
                    // down to give [B,C,D,A].
                    for (int i = 0; i < Math.min(absOffset, armorSlots.length); i++) {
                        int j = armorSlots.length - i - 1;
                        spareSlots[j] = armorSlots[i];
                        spareSlots[j].release();
                        loadSlot(spareSlots[j], j + start);
                    }
                    for (int i = 0; i < armorSlots.length - absOffset; i++) {
                        spareSlots[i] = armorSlots[i + absOffset];
                    }
                }


                // Both branches above write every position of spareSlots, so the swap leaves no
                // stale entries in armorSlots.
                ArmorSlot[] newSlots = spareSlots;
                spareSlots = armorSlots;
                armorSlots = newSlots;

                // Diagnostic only: prints when the rearrangement put one slot object at two
                // positions.
                for (int i = 0; i < armorSlots.length; i++) {
                    for (int j = 0; j < armorSlots.length; j++) {
                        if (i != j && armorSlots[i] == armorSlots[j]) {
                            System.out.println("RIP :D " + i + " = " + j);
                        }
                    }
                }
            }

            for (int i=0; i<armorSlots.length; i++) {
                if (armorSlots[i] == null) {
                    System.out.println("loading armor at index " + i);
                }
            }

            // From here on, slot i holds armor index lastLoadedIndex + i; renderScene and
            // applySelectedArmor both rely on this.
            lastLoadedIndex = start;
        } else {
            // nothing moved: load slots that have neither a texture nor a pending load
            for (int i=0; i<armorSlots.length; i++) {
                // Retries slots whose load was cancelled, because onCancelled clears cancelHandle
                // and leaves texture null.
                if (armorSlots[i].texture == null && armorSlots[i].cancelHandle == null) {
                    loadSlot(armorSlots[i], start + i);
                }
            }
        }

        // The listener hears the wrapped selected index only when the window moved.
        if (offset != 0) {
            if (listener!= null) {
                listener.onSelected(wrapIndex((int) targetPosition));
            }
        }

        // Set on every call, so from then on renderScene calls updateSlots each frame, whatever
        // the source count.
        pendingLoad = true;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The slot keeps the handle returned by the source. onLoaded does not clear it, so release()
     * later cancels it before disposing the texture.
     */
    private void loadSlot(final ArmorSlot slot, final int index) {
        slot.setCancelHandle(requestArmor(wrapIndex(index), slot, new LoadCallback() {
            @Override
            public void onLoadingChanged(boolean ready) {
                slot.setReady(ready);
            }

            @Override
            public void onLoaded(Texture texture) {
                System.out.println("Armor loaded");
                slot.setTexture(texture);
            }

            @Override
            public void onCancelled() {
                slot.setCancelHandle(null);
            }
        }));
    }

    /**
     * Maps any index into 0..count-1 so the carousel wraps around. With count 5, -1 gives offset
     * -5, then -5 + 5 + (5 - 0) - 1 = 4. A count of 0 returns the index unchanged.
     */
    private int wrapIndex(int index) {
        int count = source.getCount();

        if (index < 0 && count > 0) {
            int offset = index - (count - 1);
            // With count 5 and index -3: offset -7 becomes -7 + 7 + (5 - 2) - 1 = 2, and 2 % 5 =
            // 2, the same as -3 mod 5.
            offset = offset + Math.abs(offset) + (count - Math.abs(offset) % count) - 1;
            index = offset;
        }

        return count > 0 ? index % count : index;
    }

    private boolean pendingLoad;


    public void setTargetPosition(float position) {
        targetPosition = position;
    }

    @Override
    public void create() {
        spriteBatch = new SpriteBatch();
        backgroundTexture = textureProvider.getBackgroundTexture();

        // camera
        camera = new PerspectiveCamera();
        modelCenter = new Vector3();
        bounds = new BoundingBox();

        shaderProvider = new GridShaderProvider();

        // 3d renderer
        batch = new ModelBatch(shaderProvider);


        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f, 1f, 1f));

        // textures are assigned later, so the loader only gets 1x1 placeholders
        model = new G3dModelLoader(new UBJsonReader())
                .loadModel(Gdx.files.internal("skin.g3db"), new TextureProvider() {

            @Override
            public Texture load(String fileName) {
                return new Texture(1, 1, Pixmap.Format.RGBA8888);
            }
        });

        modelInstance = new ModelInstance(model);

        // This must run after camera, modelCenter, bounds and modelInstance exist, because it reads
        // all of them. It must also run before armorSlots is sized, because it sets dragScale.
        initFrameBuffer();


        // Alpha blending lets renderScene fade slots that are not ready by lowering the blend
        // opacity.
        skinMaterial = modelInstance.getMaterial("skin");
        skinMaterial.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));

        TextureAttribute textureAttribute = skinMaterial.get(
                TextureAttribute.class,
                TextureAttribute.Diffuse
        );
        // This descriptor object stays in the material, so every render only assigns
        // textureDescriptor.texture to switch between the skin texture and armor textures.
        textureDescriptor = textureAttribute.textureDescription;

        skinMaterial.set(textureAttribute);

        // model texture color
        skinMaterial.set(new ColorAttribute(ColorAttribute.Diffuse, Color.WHITE));

        // texture filtering, so we can have pixels
        textureDescriptor.magFilter = Texture.TextureFilter.Nearest;
        textureDescriptor.minFilter = Texture.TextureFilter.Nearest;

        // armor slots
        armorSlots = new ArmorSlot[
            ((int) Math.ceil(Gdx.graphics.getWidth() / dragScale.x)) * 2
        ];
        // Both arrays hold twice as many slots as model widths fit across the screen, for example
        // ceil(1080 / 300) * 2 = 8. spareSlots must match in length so updateSlots can swap them.
        spareSlots = new ArmorSlot[armorSlots.length];
        for (int i=0; i<armorSlots.length; i++) { armorSlots[i] = new ArmorSlot(); }

        animationController = new AnimationController(modelInstance);
        animationController.allowSameAnimation = true;

        // The gesture detector's pan and zoom return false, so those events go on to the second
        // processor, which handles picking, dragging and taps.
        Gdx.input.setInputProcessor(new InputMultiplexer(new GestureDetector(new GestureDetector.GestureAdapter() {

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                return false;
            }
        }), new InputProcessor() {

            // Time of the last touchDown, used to tell a tap under 250 ms from a drag.
            private long touchDownTime;

            @Override
            public boolean keyDown(int keycode) {
                return false;
            }

            @Override
            public boolean keyUp(int keycode) {
                return false;
            }

            @Override
            public boolean keyTyped(char character) {
                return false;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                long now = System.currentTimeMillis();

                // A miss reads back the white clear colour, so it drags the carousel; a hit on the
                // centre model rotates it instead.
                Vector2 hit = pickAt(screenX, screenY);
                if (hit == null) {
                    dragMode = DragMode.DRAG;
                } else {
                    dragMode = DragMode.ROTATE;
                }

                touchDownTime = now;
                touchX = screenX;
                touchY = screenY;


                // Returning true claims the touch so that drag and up events follow for this
                // pointer.
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {

                long now = System.currentTimeMillis();

                // a short tap near an edge steps to the neighbouring armor
                if (now - touchDownTime < 250) {
                    // Only LEFT and RIGHT change the position; any other edge falls through the
                    // switch, and the snap below still runs.
                    EdgeFinder.Edge edge = EdgeFinder.nearestEdge(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), screenX, screenY);
                    switch (edge) {
                        case LEFT:
                            targetPosition -= 1;
                            break;

                        case RIGHT:
                            targetPosition += 1;
                            break;
                    }
                }

                // snap to the nearest whole position
                float fraction = targetPosition % 1.0f;
                float base = targetPosition - fraction;

                // Java's % keeps the dividend's sign: 3.7 gives base 3, left 2 and right 4,
                // snapping to 4; -2.7 gives fraction -0.7, base -2 and left -3, snapping to -3.
                float left = targetPosition - 1 - fraction;
                float right = targetPosition + 1 - fraction;

                if (Math.abs(left - targetPosition) < Math.abs(base - targetPosition)) {
                    base = left;
                }

                if (Math.abs(right - targetPosition) < Math.abs(base - targetPosition)) {
                    base = right;
                }

                targetPosition = base;

                // Ending the drag lets render resume easing displayPosition towards the snapped
                // target.
                dragMode = DragMode.NONE;


                return false;
            }

            @Override
            public boolean scrolled(float amountX, float amountY) {
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {

                // Moves are measured as fractions of the screen, positive when the finger moves
                // left or up.
                float dx = (float) (touchX - screenX) / ((float) Gdx.graphics.getWidth());
                float dy = (float) (touchY - screenY) / ((float) Gdx.graphics.getHeight());

                if (dragMode == DragMode.ROTATE) {
                    rotateModel(dx, dy);
                } else {
                    // Equivalent to pixels moved divided by dragScale.x, so dragging by one
                    // projected model width moves the carousel one step.
                    targetPosition += (Gdx.graphics.getWidth() / dragScale.x) * dx;
                    // The drawn position follows the finger directly while dragging; render skips
                    // easing in DRAG mode.
                    displayPosition = targetPosition;
                }
                touchX = screenX;
                touchY = screenY;
                return false;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                return false;
            }
        }));

    }

    /**
     * For each SkinPart, copies the pixels found at the part's offset location onto the part's own
     * rectangle in place. Pixels equal to packed Color.CLEAR are skipped, so transparent overlay
     * pixels leave the base showing. Returns the same pixmap.
     */
    private Pixmap applyRegions(Pixmap pixmap) {

        for (SkinPart part : SkinPart.values()) {

            for (int y=part.getY(); y<part.getY() + part.getHeight(); y++) {
                for (int x=part.getX(); x<part.getX()+part.getWidth(); x++) {

                    int color = pixmap.getPixel(part.getXOffset() + x, part.getYOffset() + y);

                    if (color != Color.CLEAR.toIntBits()) {
                        pixmap.drawPixel(x, y, color);
                    }
                }
            }

        }

        return pixmap;
    }

    /**
     * NONE between touches; DRAG pans the carousel; ROTATE turns the centre model.
     */
    enum DragMode {
        NONE, DRAG, ROTATE
    }

    /**
     * Rebuilds the framebuffer, camera and dragScale for the new size; the slot arrays keep the
     * length chosen in create.
     */
    @Override
    public void resize(int width, int height) {
        initFrameBuffer();
    }

    /**
     * Recreates the colour-pick framebuffer at window size, then places the camera on +Z at 1.2
     * times the model's largest dimension, looking at the origin. dragScale is then derived from
     * where the model's bounds project on screen.
     */
    private void initFrameBuffer() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        Gdx.gl.glViewport(0, 0, width, height);
        // White is the clear colour that pickAt treats as empty space.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        // With GL_ALWAYS every fragment passes the depth test, so draw order alone decides what
        // ends up on top.
        Gdx.gl.glDepthFunc(GL20.GL_ALWAYS);

        if (spriteBatch != null) {
            spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        }

        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }

        // Tried in order; an IllegalStateException from one format moves on to the next, and
        // failure with all three throws.
        Pixmap.Format[] frameBufferFormats = {
            Pixmap.Format.RGBA8888, Pixmap.Format.RGBA4444, Pixmap.Format.RGB565
        };

        for (Pixmap.Format format : frameBufferFormats) {
            try {
                frameBuffer = new FrameBuffer(format, width, height, true);
                break;
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        if (frameBuffer == null) {
            throw new RuntimeException("Unable to create framebuffer, therefore color picking is not possible, fml.");
        }

        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.fieldOfView = 67f;
        camera.near = 1f;
        camera.far = 1000f;

        modelInstance.model.calculateBoundingBox(bounds);

        float maxDim = Math.max(bounds.getDepth(), bounds.getHeight());
        maxDim = Math.max(maxDim, bounds.getWidth());

        // The 20% margin keeps the whole model inside the view.
        maxDim *= 1.2f;

        bounds.getCenter(modelCenter);


        camera.position.set(
                0,
                0,
                maxDim
        );
        camera.lookAt(0, 0, 0);
        camera.update();

        // The x of this difference is the model's projected width in pixels, used for slot count
        // and drag speed.
        Vector3 topLeft = camera.project(bounds.max.cpy());
        Vector3 bottomRight = camera.project(bounds.min.cpy());

        dragScale = topLeft.cpy().sub(bottomRight);

    }

    /**
     * Renders the pick pass into the framebuffer and reads the single pixel under the touch. It
     * returns the red and green bytes (0 to 255) as a vector, or null when both are 255, as the
     * white clear colour is. The finally block unbinds the framebuffer even if reading fails.
     */
    private Vector2 pickAt(int x, int y) {
        try {
            frameBuffer.begin();

            renderPick();

            // Screen y runs downwards but GL reads from the bottom row, so y is flipped.
            Pixmap frameBufferPixmap = ScreenUtils.getFrameBufferPixmap(x,
                    Gdx.graphics.getHeight() - 1 - y,
                    1,
                    1
            );

            Color pixelColor =
                    new Color(
                            frameBufferPixmap.getPixel(0, 0)
                    );


            frameBufferPixmap.dispose();

            int r = ((int) (pixelColor.r * 255));
            int g = ((int) (pixelColor.g * 255));

            // nothing there
            if (r == 255 && g == 255) {
                return null;
            }

            return new Vector2(r, g);
        } finally {
            frameBuffer.end();
        }
    }

    /**
     * Draws only the centre model, with the shader in colour-pick mode, and switches that mode off
     * afterwards. With no model texture the buffer stays white and every touch counts as a miss.
     */
    private void renderPick() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        shaderProvider.setColorPick(true);

        if (modelTexture != null) {
            try {
                batch.begin(camera);
                textureDescriptor.texture = modelTexture;

                applyTransform(new Vector3());
                batch.render(modelInstance, environment);

            } finally {
                batch.end();
            }
        }

        shaderProvider.setColorPick(false);


    }

    /**
     * Passes the request to the source and rebuilds each loaded texture before handing it on.
     * Every part rectangle is cleared, the regions of outfit parts are copied in, and the source's
     * texture is disposed. The caller receives a new RGBA8888 texture and owns it.
     */
    public CancelHandle requestArmor(int index, ArmorSlot slot, final LoadCallback callback) {
        return source.loadArmor(index, slot, new LoadCallback() {
            @Override
            public void onLoadingChanged(boolean ready) {
                callback.onLoadingChanged(ready);
            }

            @Override
            public void onLoaded(Texture texture) {
                TextureData data = texture.getTextureData();
                if (!data.isPrepared()) {
                    // consumePixmap requires prepared data.
                    data.prepare();
                }
                Pixmap pixmap = data.consumePixmap();
                Pixmap combined = copyPixmap(pixmap);
                for (SkinPart part : SkinPart.values()) {
                    // clear the part's region, then copy its overlay in if the outfit contains the part
                    combined.setColor(Color.CLEAR);
                    combined.fillRectangle(part.getX(), part.getY(), part.getWidth(), part.getHeight());
                    if (outfit.getParts().contains(part)) {
                        combined.drawPixmap(combined, part.getX(), part.getY(),
                                part.getXOffset() + part.getX(), part.getYOffset() + part.getY(),
                                part.getWidth(), part.getHeight());
                    }
                }
                texture.dispose();
                callback.onLoaded(new Texture(combined, Pixmap.Format.RGBA8888, false));
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }
        });
    }

    /**
     * The six in-place negations of modelCenter reduce the transform to translate(position) *
     * rotateX(pitch) * rotateY(yaw) * translate(-center). The model's centre is moved to the
     * origin, turned by yaw and then pitch, and finally placed at position.
     */
    private void applyTransform(Vector3 position) {
        // every modelCenter.scl(-1) flips the stored center, so the model rotates around it;
        // the last call restores the original value
        modelInstance.transform.idt().translate(position).translate(modelCenter.scl(-1.0F))
                .mul(new Matrix4().translate(modelCenter.scl(-1.0F)).rotate(new Quaternion(new Vector3(1.0F, 0.0F, 0.0F), pitch)).translate(modelCenter.scl(-1.0F))
                .translate(modelCenter.scl(-1.0F)).rotate(new Quaternion(new Vector3(0.0F, 1.0F, 0.0F), yaw)).translate(modelCenter.scl(-1.0F)));
        modelCenter.scl(-1.0F);
    }

    /**
     * A full screen-width drag turns the model 360 degrees, and a full-height drag 180 degrees,
     * with pitch clamped to [-90, 90].
     */
    private void rotateModel(float dx, float dy) {
        System.out.println("rotateModel: " + dx + " " + dy);
        yaw -= dx * 360.0F;
        pitch -= dy * 180.0F;
        pitch = Math.max(-90.0F, pitch);
        pitch = Math.min(90.0F, pitch);
    }

    private Pixmap copyPixmap(Pixmap source) {
        Pixmap copy = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        // Without blending the source pixels, alpha included, are copied exactly instead of being
        // blended over the new transparent pixmap.
        copy.setBlending(Pixmap.Blending.None);
        copy.drawPixmap(source, 0, 0);
        return copy;
    }

    /**
     * Reloads the skin texture whenever it is null, so releaseModelTexture leads to a reload on
     * the next frame.
     */
    @Override
    public void render() {
        if (!hasModelTexture()) {
            loadModelTexture();
        }
        animationController.update(Gdx.graphics.getDeltaTime());
        if (dragMode != DragMode.DRAG) {
            // ease the displayed position towards the target
            if (Math.abs(targetPosition - displayPosition) > 0.1F) {
                // Each frame covers 5 * delta of the remaining gap, about 8% at 60 fps; within 0.1
                // it snaps exactly to the target.
                displayPosition = displayPosition + (targetPosition - displayPosition) * Gdx.graphics.getDeltaTime() * 5.0F;
            } else {
                displayPosition = targetPosition;
            }
        }
        renderScene();
        // onReady fires only after the first frame has been drawn.
        if (firstFrameFlag) {
            if (listener != null) {
                listener.onReady();
            }
            firstFrameFlag = false;
        }
    }

    /**
     * Only called while modelTexture is null. It takes the provider's skin texture, keeps its
     * pixels in basePixmap and disposes that texture, then builds the displayed texture from an
     * applyRegions copy.
     */
    private void loadModelTexture() {
        modelTexture = textureProvider.getSkinTexture();
        TextureData data = modelTexture.getTextureData();
        if (!data.isPrepared()) {
            data.prepare();
        }
        // basePixmap keeps the unmodified skin image. applySelectedArmor writes into it, and it
        // is rebuilt from for display.
        if (basePixmap != null) {
            basePixmap.dispose();
        }
        basePixmap = data.consumePixmap();
        modelTexture.dispose();
        Pixmap pixmap = copyPixmap(basePixmap);
        applyRegions(pixmap);
        modelTexture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
    }

    /**
     * Safe to call repeatedly; render rebuilds the texture from the provider on its next frame.
     */
    public void releaseModelTexture() {
        if (modelTexture != null) {
            modelTexture.dispose();
        }
        modelTexture = null;
    }

    private boolean hasModelTexture() {
        return modelTexture != null;
    }

    /**
     * Draws the background, then the centre model at the origin at full opacity, then updates the
     * slots and draws every slot that has a texture along the X axis.
     */
    private void renderScene() {
        elapsedTime += Gdx.graphics.getDeltaTime();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        renderBackground();
        if (modelTexture != null && modelInstance != null) {
            try {
                // Opacity is reset to 1 here because the slot loop below changes it on the same
                // material.
                skinMaterial.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1.0F));
                batch.begin(camera);
                textureDescriptor.texture = modelTexture;
                applyTransform(new Vector3());
                batch.render(modelInstance, environment);
            } finally {
                try {
                    batch.end();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // updateSlots runs before the slots are drawn, so any shift in this frame is drawn at
        // once.
        if (pendingLoad || source.getCount() > 0) {
            updateSlots();
        }
        for (int i = 0; i < armorSlots.length; i++) {
            if (armorSlots[i] != null && armorSlots[i].getTexture() != null && modelInstance != null) {
                try {
                    // slots that are not ready yet pulse
                    skinMaterial.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA,
                            armorSlots[i].ready ? 1.0F : 1.0F - Math.abs(elapsedTime % 1.0F + -0.5F)));
                    batch.begin(camera);
                    textureDescriptor.texture = armorSlots[i].getTexture();
                    Vector3 position = new Vector3(bounds.getWidth(), 0.0F, 0.0F).scl(1.2F);
                    // Step = 1.2 * model width, and slot i ends up at x = step * (lastLoadedIndex
                    // + i - displayPosition). With displayPosition 7, lastLoadedIndex 4 and i = 3,
                    // armor 7 sits at x = 0 over the centre model.
                    Vector3 shift = new Vector3(position).scl(-displayPosition + lastLoadedIndex - 1.0F);
                    position.scl(i + 1);
                    position.add(shift);
                    position.add(0.0F, 0.0F, 0.0F);
                    applyTransform(position);
                    batch.render(modelInstance, environment);
                } finally {
                    batch.end();
                }
            }
        }
    }

    /**
     * A square the size of the longer side, drawn from the origin, so the screen is covered and
     * the shorter side is cropped.
     */
    private void renderBackground() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        int size = width <= height ? height : width;
        try {
            spriteBatch.begin();
            spriteBatch.draw(backgroundTexture, 0.0F, 0.0F, (float) size, (float) size);
        } finally {
            spriteBatch.end();
        }
    }

    /**
     * Copies the outfit parts of the selected armor into basePixmap, then redraws modelTexture in
     * place from an applyRegions copy. The slot at targetPosition - lastLoadedIndex must already
     * have its texture.
     */
    public void applySelectedArmor() {
        TextureData data = armorSlots[(int) (targetPosition - lastLoadedIndex)].getTexture().getTextureData();
        if (!data.isPrepared()) {
            data.prepare();
        }
        Pixmap armorPixmap = data.consumePixmap();
        for (SkinPart part : outfit.getParts()) {
            int x = part.getX() + part.getXOffset();
            int y = part.getY() + part.getYOffset();
            // The same rectangle is used for source and destination: the armor's overlay area goes
            // into the overlay area of the base skin, and applyRegions later moves it onto the
            // part.
            basePixmap.drawPixmap(armorPixmap, x, y, x, y, part.getWidth(), part.getHeight());
        }
        Pixmap pixmap = applyRegions(copyPixmap(basePixmap));
        // Texture.draw uploads into the existing texture, so the GL object the material uses stays
        // the same.
        modelTexture.draw(pixmap, 0, 0);
        pixmap.dispose();
    }

    public Pixmap getBasePixmap() {
        return basePixmap;
    }

    /**
     * Releases slots that still hold a texture or a pending load, so loads that have not finished
     * are cancelled.
     */
    @Override
    public void dispose() {
        batch.dispose();
        model.dispose();
        if (armorSlots != null) {
            for (ArmorSlot slot : armorSlots) {
                if (slot != null && (slot.texture != null || slot.cancelHandle != null)) {
                    slot.release();
                }
            }
        }
        spriteBatch.dispose();
        backgroundTexture.dispose();
        releaseModelTexture();
        frameBuffer.dispose();
        basePixmap.dispose();
    }

    /**
     * onSelected receives a wrapped armor index whenever the carousel window moves; onReady fires
     * after the first frame.
     */
    public interface SelectionListener {
        void onSelected(int index);
        void onReady();
    }

    public interface CancelHandle {
        void cancel();
    }

    public interface LoadCallback {
        void onLoadingChanged(boolean ready);
        void onLoaded(Texture texture);
        void onCancelled();
    }

    public interface ArmorSource {
        public int getCount();
        /**
         * The requesting ArmorSlot is passed as the holder, so the source can keep per-slot data
         * in it through getValue and setValue.
         */
        public CancelHandle loadArmor(int index, ValueHolder holder, LoadCallback callback);
    }

    /**
     * One position in the carousel ring: the armor texture it shows, the handle of its pending
     * load and whether that load has reported ready.
     */
    public class ArmorSlot implements ValueHolder {
        private Texture texture;
        private CancelHandle cancelHandle;
        public Object userData;
        private boolean ready;

        public Texture getTexture() {
            return texture;
        }

        public void setTexture(Texture texture) {
            this.texture = texture;
        }

        public void setCancelHandle(CancelHandle cancelHandle) {
            this.cancelHandle = cancelHandle;
        }

        /**
         * Cancels any pending load, disposes the texture and clears ready, leaving the slot free
         * to be loaded again.
         */
        public void release() {
            if (cancelHandle != null) {
                cancelHandle.cancel();
                cancelHandle = null;
            }

            if (texture != null) {
                texture.dispose();
                texture = null;
            }

            ready = false;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        @Override
        public Object getValue() {
            return userData;
        }

        @Override
        public void setValue(Object value) {
            userData = value;
        }
    }

    /**
     * The screen takes ownership of both textures: the skin texture is disposed once its pixels
     * are read, and the background texture in dispose.
     */
    public interface TexturePair {
        Texture getSkinTexture();
        Texture getBackgroundTexture();
    }
}
