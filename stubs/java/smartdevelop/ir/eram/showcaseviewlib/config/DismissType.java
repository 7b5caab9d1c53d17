// Stand-in for the showcase guide's DismissType (here a tap anywhere dismisses the guide, whatever the type).
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    outside, anywhere, targetView, selfView
}
