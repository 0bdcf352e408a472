/*
 * Holds GLSL ES source strings for the page renderers, kept as constants and compiled at runtime.
 * The vertex shaders either project positions through uProjectionM or take them directly as clip
 * coordinates, and pass texture coordinates, normals or penumbra values on to the fragment
 * shaders. Depending on the effect, the fragment shaders choose or blend between a front and a
 * back texture. The effects are lit curl faces chosen by the sign of the normal, an auto split, a
 * cross-fade, a sliding split, a plain texture copy, flat per-vertex colour, and soft-edged
 * shadows. Each attribute and uniform name in these strings must match the name the Java side
 * looks up when binding, or the lookup finds no location.
 */
package com.melnetro.android.reader.view.opengl;

/**
 * Every constant is a complete shader source with newline line ends, so it can be passed to the GL
 * compiler as it stands.
 */
public final class GLShaderStatic {

    /**
     * 片段着色器
     */
    public static final String SHADER_TEXTURE_FRAGMENT = "precision mediump float;                                       \n"
            + "uniform sampler2D sTextureFront;                               \n"
            + "uniform sampler2D sTextureBack;                                \n"
            + "uniform vec4 uColorFront;                                      \n"
            + "uniform vec4 uColorBack;                                       \n"
            + "varying vec3 vNormal;                                          \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "void main() {                                                  \n"
            + "  vec3 normal = normalize(vNormal);                            \n"
            + "  if (normal.z >= 0.0) {                                       \n"
            + "    gl_FragColor = texture2D(sTextureFront, vTexCoord);        \n"
            + "    gl_FragColor.rgb = mix(gl_FragColor.rgb,                   \n"
            + "                   uColorFront.rgb, uColorFront.a);            \n"
            + "  }                                                            \n"
            + "  else {                                                       \n"
            + "    gl_FragColor = texture2D(sTextureBack, vTexCoord);         \n"
            + "    gl_FragColor.rgb = mix(gl_FragColor.rgb,                   \n"
            + "                   uColorBack.rgb, uColorBack.a);              \n"
            + "  }                                                            \n"
            + "  gl_FragColor.rgb *= 0.5 + abs(normal.z) * 0.5;               \n"
            + "}                                                              \n";

    /**
     * 顶点着色器
     */
    public static final String SHADER_TEXTURE_VERTEX = "uniform mat4 uProjectionM;                                     \n"
            + "attribute vec3 aPosition;                                      \n"
            + "attribute vec3 aNormal;                                        \n"
            + "attribute vec2 aTexCoord;                                      \n"
            + "varying vec3 vNormal;                                          \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "void main() {                                                  \n"
            + "  gl_Position = uProjectionM * vec4(aPosition, 1.0);           \n"
            + "  vNormal = aNormal;                                           \n"
            + "  vTexCoord = aTexCoord;                                       \n"
            + "}                                                              \n";

    /**
     * Auto split between two textures. When uLandSpace is 0, step(1.0 - uMiddle, x) is 1 where x
     * >= 1 - uMiddle. The front therefore fills the right uMiddle share of the width and the back
     * fills the rest; for example, uMiddle 0.3 shows the front where x >= 0.7. For any other
     * uLandSpace the split is along y. Coordinates with y below uMiddle show the front, and the
     * rest show the back.
     */
    public static final String SHADER_AUTO_TEXTURE_FRAGMENT = "precision lowp float;                                       \n"
            + "uniform sampler2D sTextureFront;                               \n"
            + "uniform sampler2D sTextureBack;                                \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "uniform float uMiddle;                                         \n"
            + "uniform int uLandSpace;                                         \n"
            + "void main() {                                                  \n"
            + "    vec4 a = texture2D(sTextureFront, vTexCoord);              \n"
            + "    vec4 b = texture2D(sTextureBack, vTexCoord);               \n"
            + "  if (uLandSpace == 0) {                                            \n"
            + "    gl_FragColor = mix(b, a, step( 1.0 - uMiddle, vTexCoord.x));  \n"
            + "  }                                                            \n"
            + "  else {                                                       \n"
            + "    gl_FragColor = mix(a, b, step( uMiddle, vTexCoord.y));  \n"
            + "  }                                                            \n"
            + "}                                                              \n";

    /**
     * Cross-fade. mix(b, a, uMiddle) equals back*(1-uMiddle) + front*uMiddle, so 0 shows only the
     * back, 1 only the front, and 0.25 a quarter front over three quarters back, uniformly over
     * the quad.
     */
    public static final String SHADER_FADEIN_TEXTURE_FRAGMENT = "precision lowp float;                                          \n"
            + "uniform sampler2D sTextureFront;                               \n"
            + "uniform sampler2D sTextureBack;                                \n"
            + "uniform float uMiddle;                                         \n"
            + "uniform vec4 themeColor;                                       \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "void main() {                                                  \n"
            + "    vec4 a = texture2D(sTextureFront, vTexCoord);              \n"
            + "    vec4 b = texture2D(sTextureBack, vTexCoord);               \n"
            + "    gl_FragColor = mix(b,a,uMiddle);                  \n"
            + "}                                                              \n";

    /**
     * Samples only the front texture and writes it unchanged, so only sTextureFront needs to be
     * bound.
     */
    public static final String SHADER_NO_EFFECT_TEXTURE_FRAGMENT = "precision lowp float;                                          \n"
            + "uniform sampler2D sTextureFront;                               \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "void main() {                                                  \n"
            + "    gl_FragColor = texture2D(sTextureFront, vTexCoord);        \n"
            + "}                                                              \n";

    /**
     * Shadow alpha falls off with the length of vPenumbra. At length 0, 1 - 0 = 1 and
     * smoothstep(0, 2, 1) = 0.5, so the darkest point is half opaque. At length 1 or more the
     * value is 0 or below, and smoothstep returns 0. The colour comes only from uShadowColor, so
     * blending must be enabled for the fade to show.
     */
    public static final String SHADER_SHADOW_FRAGMENT = "precision lowp float;                                       \n"
            + "varying vec2 vPenumbra;                                        \n"
            + "uniform vec3 uShadowColor;                                        \n"
            + "void main() {                                                  \n"
            + "  float alpha = 1.0 - length(vPenumbra);                       \n"
            + "  alpha = smoothstep(0.0, 2.0, alpha);                         \n"
            + "  gl_FragColor = vec4(uShadowColor, alpha);                   \n"
            + "}                                                              \n";

    /**
     * Moves each vertex in x and y by aPenumbra before projection and keeps its z. aNpenumbra is
     * passed on as a separate attribute, and the fragment shader measures its length for the fade.
     */
    public static final String SHADER_SHADOW_VERTEX = "uniform mat4 uProjectionM;                                     \n"
            + "attribute vec3 aPosition;                                      \n"
            + "attribute vec2 aPenumbra;                                      \n"
            + "attribute vec2 aNpenumbra;                                      \n"
            + "varying vec2 vPenumbra;                                        \n"
            + "void main() {                                                  \n"
            + "  vec3 pos = vec3(aPosition.xy + aPenumbra, aPosition.z);      \n"
            + "  gl_Position = uProjectionM * vec4(pos, 1.0);                 \n"
            + "  vPenumbra = aNpenumbra;                                      \n"
            + "}                                                              \n";

    /**
     * Writes the interpolated per-vertex colour with no texture, for geometry filled with flat or
     * gradient colour.
     */
    public static final String SHADER_COPY_FRAGMENT = "precision lowp float;                                       \n"
            + "varying vec4 vColor;                                           \n"
            + "void main() {                                                  \n"
            + "  gl_FragColor = vColor;                                       \n"
            + "}                                                              \n";

    /**
     * aCopyPosition is taken directly as clip-space x and y with z 0 and w 1; no projection matrix
     * is applied.
     */
    public static final String SHADER_COPY_VERTEX = "attribute vec2 aCopyPosition;                                      \n"
            + "attribute vec4 aCopyColor;                                         \n"
            + "varying vec4 vColor;                                           \n"
            + "void main() {                                                  \n"
            + "  gl_Position = vec4(aCopyPosition,0.0, 1.0);                      \n"
            + "  vColor = aCopyColor;                                             \n"
            + "}                                                              \n";

    /**
     * Passes the position directly to clip space and also as vPosition, so the fragment shader can
     * compare clip-space x, which spans -1 to 1 across the visible area.
     */
    public static final String SHADER_SMOOTH_TEXTURE_VERTEX = "attribute vec2 aPosition;                                      \n"
            + "attribute vec2 aTexCoord;                                      \n"
            + "varying vec2 vTexCoord;                                        \n"
            + "varying vec2 vPosition;                                        \n"
            + "void main() {                                                  \n"
            + "  gl_Position = vec4(aPosition,0.0, 1.0) ;                     \n"
            + "  vTexCoord = aTexCoord;                                       \n"
            + "  vPosition = aPosition;                                       \n"
            + "}                                                          \n";

    /**
     * Split by screen position rather than by texture coordinate. step(uTextureMiddle,
     * vPosition.x) is 1 where x >= uTextureMiddle, so the back shows on that side and the front on
     * the other. Because vPosition is in clip space, uTextureMiddle 0 splits at the centre of the
     * screen, and -1 or below shows only the back.
     */
    public static final String SHADER_SMOOTH_TEXTURE_FRAGMENT = "precision lowp float;                                            \n"
            + "uniform sampler2D sTextureFront;                                 \n"
            + "uniform sampler2D sTextureBack;                                  \n"
            + "varying vec2 vPosition;                                          \n"
            + "varying vec2 vTexCoord;                                          \n"
            + "uniform float uTextureMiddle;                                    \n"
            + "void main() {                                                    \n"
            + "    vec4 a = texture2D(sTextureFront, vTexCoord);                \n"
            + "    vec4 b = texture2D(sTextureBack, vTexCoord);                 \n"
            + "    gl_FragColor = mix(a, b, step( uTextureMiddle, vPosition.x));\n"
            + "}                                                                \n";
}
