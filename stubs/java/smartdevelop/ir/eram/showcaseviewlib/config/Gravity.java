// Stand-in for the showcase guide's Gravity: where the guide's text goes (near the target, or centred).
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    auto, center
}
