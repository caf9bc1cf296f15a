precision mediump float;
varying highp vec2 vTextureCoord;
uniform lowp sampler2D sTexture;
uniform float time;
void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord);
}
