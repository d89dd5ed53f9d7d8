package com.adobe.creativesdk.aviary.internal.filters;

/**
 * Stand-in for the image editor SDK's tool names, which no registry serves: the tools that the
 * editor intent may list.
 */
public class ToolsFactory {
    public enum Tools {
        ENHANCE, EFFECTS, CROP, ADJUST, SHARPNESS, FOCUS, VIGNETTE, ORIENTATION, PERSPECTIVE, SPLASH,
        DRAW, TEXT, MEME, BLEMISH, BLUR, REDEYE, WHITEN
    }
}
