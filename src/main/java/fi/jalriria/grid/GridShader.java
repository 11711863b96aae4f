/*
 * Renders libGDX 3D models through the stock lighting pipeline while optionally drawing a grid of
 * 64 cells per UV unit over them, or replacing their colour with each fragment's cell indices for
 * picking. Two boolean fields are pushed into matching uniforms on every draw, using locations
 * fetched once in init(). Calls follow libGDX's shader order: init once, then begin, render for
 * each renderable, end, and finally dispose.
 */
package fi.jalriria.grid;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

/**
 * Holds only the toggle state on the CPU side; the grid and pick logic runs in the fragment source
 * passed to the base constructor, and every other step defers to DefaultShader unchanged.
 */
public class GridShader extends DefaultShader {
    /**
     * Sent to u_showGrid at every draw; false until setShowGrid changes it.
     */
    private boolean showGrid;
    /**
     * Uniform locations are looked up in init() and reused on every render(Renderable) call.
     */
    private int showGridLocation;

    /**
     * When set, textured fragments output their cell indices instead of material colour: red =
     * floor(u*64)/255 and green = floor(v*64)/255. Example: u=0.5 and v=0.25 give 32 and 16, so
     * red is 32/255 and green is 16/255; UV in [0,1) yields indices 0 to 63, which fit in one
     * byte.
     */
    private boolean colorPick;
    /**
     * Location of u_colorPick, filled by init() together with showGridLocation.
     */
    private int colorPickLocation;

    /**
     * The base class prepends #define flags derived from the renderable's attributes, and the grid
     * and pick branches sit inside #ifdef diffuseTextureFlag, so renderables without a diffuse
     * texture ignore both toggles. Grid test: UV times 64 gives the cell position, and a fragment
     * whose fraction in either axis satisfies fraction + 0.2 < 0.4, i.e. is below 0.2, becomes
     * opaque black; u=0.51 gives 32.64, fraction 0.64, so it keeps its colour.
     */
    public GridShader(Renderable renderable) {
        // Default vertex shader with a fragment shader that can draw a pixel grid or encode texel coordinates for picking.
        super(renderable, new DefaultShader.Config(DefaultShader.getDefaultVertexShader(),
                "#ifdef GL_ES\n#define LOWP lowp\n#define MED mediump\n#define HIGH highp\nprecision mediump float;\n#else\n#define MED\n#define LOWP\n#define HIGH\n#endif\n\nuniform bool u_showGrid;\n\nuniform bool u_colorPick;\n\n#if defined(specularTextureFlag) || defined(specularColorFlag)\n#define specularFlag\n#endif\n\n#ifdef normalFlag\nvarying vec3 v_normal;\n#endif //normalFlag\n\n#if defined(colorFlag)\nvarying vec4 v_color;\n#endif\n\n#ifdef blendedFlag\nvarying float v_opacity;\n#ifdef alphaTestFlag\nvarying float v_alphaTest;\n#endif //alphaTestFlag\n#endif //blendedFlag\n\n#if defined(diffuseTextureFlag) || defined(specularTextureFlag)\n#define textureFlag\n#endif\n\n#ifdef diffuseTextureFlag\nvarying MED vec2 v_diffuseUV;\n#endif\n\n#ifdef specularTextureFlag\nvarying MED vec2 v_specularUV;\n#endif\n\n#ifdef diffuseColorFlag\nuniform vec4 u_diffuseColor;\n#endif\n\n#ifdef diffuseTextureFlag\nuniform sampler2D u_diffuseTexture;\n#endif\n\n#ifdef specularColorFlag\nuniform vec4 u_specularColor;\n#endif\n\n#ifdef specularTextureFlag\nuniform sampler2D u_specularTexture;\n#endif\n\n#ifdef normalTextureFlag\nuniform sampler2D u_normalTexture;\n#endif\n\n#ifdef lightingFlag\nvarying vec3 v_lightDiffuse;\n\n#if\tdefined(ambientLightFlag) || defined(ambientCubemapFlag) || defined(sphericalHarmonicsFlag)\n#define ambientFlag\n#endif //ambientFlag\n\n#ifdef specularFlag\nvarying vec3 v_lightSpecular;\n#endif //specularFlag\n\n#ifdef shadowMapFlag\nuniform sampler2D u_shadowTexture;\nuniform float u_shadowPCFOffset;\nvarying vec3 v_shadowMapUv;\n#define separateAmbientFlag\n\nfloat getShadowness(vec2 offset)\n{\n    const vec4 bitShifts = vec4(1.0, 1.0 / 255.0, 1.0 / 65025.0, 1.0 / 16581375.0);\n    return step(v_shadowMapUv.z, dot(texture2D(u_shadowTexture, v_shadowMapUv.xy + offset), bitShifts));//+(1.0/255.0));\n}\n\nfloat getShadow()\n{\n\treturn (//getShadowness(vec2(0,0)) +\n\t\t\tgetShadowness(vec2(u_shadowPCFOffset, u_shadowPCFOffset)) +\n\t\t\tgetShadowness(vec2(-u_shadowPCFOffset, u_shadowPCFOffset)) +\n\t\t\tgetShadowness(vec2(u_shadowPCFOffset, -u_shadowPCFOffset)) +\n\t\t\tgetShadowness(vec2(-u_shadowPCFOffset, -u_shadowPCFOffset))) * 0.25;\n}\n#endif //shadowMapFlag\n\n#if defined(ambientFlag) && defined(separateAmbientFlag)\nvarying vec3 v_ambientLight;\n#endif //separateAmbientFlag\n\n#endif //lightingFlag\n\n#ifdef fogFlag\nuniform vec4 u_fogColor;\nvarying float v_fog;\n#endif // fogFlag\n\nvoid main() {\n\t#if defined(normalFlag)\n\t\tvec3 normal = v_normal;\n\t#endif // normalFlag\n\n\t#if defined(diffuseTextureFlag) && defined(diffuseColorFlag) && defined(colorFlag)\n\t\tvec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * u_diffuseColor * v_color;\n\t#elif defined(diffuseTextureFlag) && defined(diffuseColorFlag)\n\t\tvec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * u_diffuseColor;\n\t#elif defined(diffuseTextureFlag) && defined(colorFlag)\n\t\tvec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV) * v_color;\n\t#elif defined(diffuseTextureFlag)\n\t\tvec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV);\n\t#elif defined(diffuseColorFlag) && defined(colorFlag)\n\t\tvec4 diffuse = u_diffuseColor * v_color;\n\t#elif defined(diffuseColorFlag)\n\t\tvec4 diffuse = u_diffuseColor;\n\t#elif defined(colorFlag)\n\t\tvec4 diffuse = v_color;\n\t#else\n\t\tvec4 diffuse = vec4(1.0);\n\t#endif\n\n    #ifdef diffuseTextureFlag\n        float gridWidth = 0.4;\n        if(u_showGrid && (mod(v_diffuseUV.x * 64.0, 1.0) + gridWidth / 2.0 < gridWidth || mod(v_diffuseUV.y * 64.0, 1.0) + gridWidth / 2.0 < gridWidth)) {\n            diffuse = vec4(0.0, 0.0, 0.0, 1.0);\n        }\n\n        if(u_colorPick) {\n            float x = v_diffuseUV.x * 64.0;\n            x -= mod(x, 1.0);\n\n            float y = v_diffuseUV.y * 64.0;\n            y -= mod(y, 1.0);\n\n            diffuse = vec4(x / 255.0, y / 255.0, 0.0, 1.0);\n        }\n\t#endif\n\n\t#if (!defined(lightingFlag))\n\t\tgl_FragColor.rgb = diffuse.rgb;\n\t#elif (!defined(specularFlag))\n\t\t#if defined(ambientFlag) && defined(separateAmbientFlag)\n\t\t\t#ifdef shadowMapFlag\n\t\t\t\tgl_FragColor.rgb = (diffuse.rgb * (v_ambientLight + getShadow() * v_lightDiffuse));\n\t\t\t\t//gl_FragColor.rgb = texture2D(u_shadowTexture, v_shadowMapUv.xy);\n\t\t\t#else\n\t\t\t\tgl_FragColor.rgb = (diffuse.rgb * (v_ambientLight + v_lightDiffuse));\n\t\t\t#endif //shadowMapFlag\n\t\t#else\n\t\t\t#ifdef shadowMapFlag\n\t\t\t\tgl_FragColor.rgb = getShadow() * (diffuse.rgb * v_lightDiffuse);\n\t\t\t#else\n\t\t\t\tgl_FragColor.rgb = (diffuse.rgb * v_lightDiffuse);\n\t\t\t#endif //shadowMapFlag\n\t\t#endif\n\t#else\n\t\t#if defined(specularTextureFlag) && defined(specularColorFlag)\n\t\t\tvec3 specular = texture2D(u_specularTexture, v_specularUV).rgb * u_specularColor.rgb * v_lightSpecular;\n\t\t#elif defined(specularTextureFlag)\n\t\t\tvec3 specular = texture2D(u_specularTexture, v_specularUV).rgb * v_lightSpecular;\n\t\t#elif defined(specularColorFlag)\n\t\t\tvec3 specular = u_specularColor.rgb * v_lightSpecular;\n\t\t#else\n\t\t\tvec3 specular = v_lightSpecular;\n\t\t#endif\n\n\t\t#if defined(ambientFlag) && defined(separateAmbientFlag)\n\t\t\t#ifdef shadowMapFlag\n\t\t\tgl_FragColor.rgb = (diffuse.rgb * (getShadow() * v_lightDiffuse + v_ambientLight)) + specular;\n\t\t\t\t//gl_FragColor.rgb = texture2D(u_shadowTexture, v_shadowMapUv.xy);\n\t\t\t#else\n\t\t\t\tgl_FragColor.rgb = (diffuse.rgb * (v_lightDiffuse + v_ambientLight)) + specular;\n\t\t\t#endif //shadowMapFlag\n\t\t#else\n\t\t\t#ifdef shadowMapFlag\n\t\t\t\tgl_FragColor.rgb = getShadow() * ((diffuse.rgb * v_lightDiffuse) + specular);\n\t\t\t#else\n\t\t\t\tgl_FragColor.rgb = (diffuse.rgb * v_lightDiffuse) + specular;\n\t\t\t#endif //shadowMapFlag\n\t\t#endif\n\t#endif //lightingFlag\n\n\t#ifdef fogFlag\n\t\tgl_FragColor.rgb = mix(gl_FragColor.rgb, u_fogColor.rgb, v_fog);\n\t#endif // end fogFlag\n\n\t#ifdef blendedFlag\n\t\tgl_FragColor.a = diffuse.a * v_opacity;\n\t\t#ifdef alphaTestFlag\n\t\t\tif (gl_FragColor.a <= v_alphaTest)\n\t\t\t\tdiscard;\n\t\t#endif\n\t#else\n\t\tgl_FragColor.a = 1.0;\n\t#endif\n\n}\n"));
    }

    @Override
    public void init() {
        super.init();
        // These lookups run after super.init() and happen once per shader; render reuses the stored
        // locations for every renderable.
        showGridLocation = program.getUniformLocation("u_showGrid");
        colorPickLocation = program.getUniformLocation("u_colorPick");
    }

    @Override
    public boolean canRender(Renderable instance) {
        // Defers entirely to DefaultShader, so a provider reuses this instance only for
        // renderables the base class accepts; the two toggles play no part in that choice.
        return super.canRender(instance);
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        // The base begin binds program and sets per-frame uniforms; render(Renderable) relies on
        // that binding when it writes the toggle uniforms, so render must only be called between
        // begin and end.
        super.begin(camera, context);
    }

    @Override
    public void render(Renderable renderable) {
        // Boolean uniforms are passed as 0/1 ints.
        program.setUniformi(showGridLocation, showGrid ? 1 : 0);
        program.setUniformi(colorPickLocation, colorPick ? 1 : 0);
        // The uniforms are written before the base render issues the draw, so this draw already
        // sees the current flags; writing them afterwards would only affect the next renderable.
        super.render(renderable);
    }

    @Override
    public void end() {
        // Leaves the base class to release the render state it set up in begin; the toggle
        // uniforms need no reset because render rewrites both on every draw.
        super.end();
    }

    @Override
    public void dispose() {
        // Frees the base resources including program; the stored uniform locations mean nothing
        // afterwards, and this shader must not be used again.
        super.dispose();
    }

    /**
     * This only stores the flag; it reaches the shader at the next render(Renderable) call.
     */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * This only stores the flag; it reaches the shader at the next render(Renderable) call.
     */
    public void setColorPick(boolean colorPick) {
        // In the fragment shader the pick branch runs after the grid branch and overwrites
        // diffuse, so picking takes precedence whenever both flags are true.
        this.colorPick = colorPick;
    }
}
