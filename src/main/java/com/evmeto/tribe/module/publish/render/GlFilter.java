/*
 * Builds a two-shader GL program that samples an external OES texture, the kind a SurfaceTexture
 * fills with video frames, and paints it over the whole viewport. setup must run on a thread with
 * a current GL context before any draw, because it creates and links the program whose handle draw
 * uses. draw then binds the texture to unit 0, passes the per-frame texture transform, points both
 * attributes into one interleaved vertex buffer and draws a four-vertex strip.
 */
package com.evmeto.tribe.module.publish.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The plain filter: draws the video's external (OES) texture over the whole view, unchanged.
 * Its program is built on the GL thread at {@link #setup()}.
 */
public class GlFilter {

    /**
     * The texture transform is applied to the coordinate here, so draw can pass the matrix the
     * SurfaceTexture reports for each frame while the vertex data stays fixed.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * The extension line and samplerExternalOES are needed to read a GL_TEXTURE_EXTERNAL_OES
     * texture; a plain sampler2D cannot sample one.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /** x, y, u, v of a full-screen strip. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Direct buffer in native byte order, since glVertexAttribPointer reads client memory outside
     * the Java heap: 16 floats times 4 bytes is 64 bytes. put leaves the position at the end,
     * which is why draw sets it before each pointer call.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    /**
     * Stays zero until setup has run.
     */
    private int program;

    public void setup() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    /** Draws the texture, with the transform the SurfaceTexture gave for the current frame. */
    public void draw(int textureId, float[] texMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // A stride of 16 bytes is four floats per vertex, so aPosition reads x, y from float 0
        // and, after position(2), aTextureCoord reads u, v from float 2 of each vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        // Four strip vertices form two triangles that cover clip space from -1 to 1 on both axes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    /**
     * Creates, sources and compiles one shader and returns its handle for setup to attach.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
