// Stand-in for the SVGA player's decoded animation (com.opensource.svgaplayer.SVGAVideoEntity).
// Plain: the stand-in parser decodes nothing, so an entity holds no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
