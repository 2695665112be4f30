/*
 * Holds one public static table of Emoji values, built when the class is initialized. Values that
 * fit in a single 16-bit Java char are written as char literals and passed to Emoji.fromChar. The
 * int values, such as 126980 and 128155, are larger than a char can hold and go through
 * Emoji.fromCodePoint.
 */
package com.lorbefen.android.emoji;

/**
 * Exposes only a static field, so callers read EmojiTable.EMOJIS without creating an instance.
 */
public class EmojiTable {
  /**
   * The array order is the source order, so any index a caller stores refers to this sequence, and
   * inserting entries shifts later indexes. final fixes only the reference; the elements can still
   * be reassigned by any code. An exception in either factory call during initialization makes
   * class initialization fail.
   */
  public static final Emoji[] EMOJIS = {Emoji.fromChar('\u2764'), Emoji.fromCodePoint(128155), Emoji.fromCodePoint(128154), Emoji.fromCodePoint(128153), Emoji.fromCodePoint(128156), Emoji.fromCodePoint(128148),
      Emoji.fromChar('\u2763'), Emoji.fromCodePoint(128149), Emoji.fromCodePoint(128158), Emoji.fromCodePoint(128147), Emoji.fromCodePoint(128151), Emoji.fromCodePoint(128150), Emoji.fromCodePoint(128152), Emoji.fromCodePoint(128157),
      Emoji.fromCodePoint(128159), Emoji.fromChar('\u262e'), Emoji.fromChar('\u271d'), Emoji.fromChar('\u262a'), Emoji.fromCodePoint(128329), Emoji.fromChar('\u2638'), Emoji.fromCodePoint(128334),
      Emoji.fromChar('\u262f'), Emoji.fromCodePoint(127539), Emoji.fromCodePoint(127545), Emoji.fromChar('\ue532'), Emoji.fromChar('\ue533'), Emoji.fromChar('\ue534'), Emoji.fromChar('\ue535'),
      Emoji.fromCodePoint(127568), Emoji.fromChar('\u3299'), Emoji.fromChar('\u3297'), Emoji.fromCodePoint(127540), Emoji.fromCodePoint(127538), Emoji.fromCodePoint(127377), Emoji.fromCodePoint(127384),
      Emoji.fromChar('\u26d4'), Emoji.fromCodePoint(128219), Emoji.fromCodePoint(128683), Emoji.fromChar('\u274c'), Emoji.fromChar('\u2b55'), Emoji.fromChar('\ue334'), Emoji.fromCodePoint(128286),
      Emoji.fromCodePoint(128245), Emoji.fromCodePoint(128687), Emoji.fromCodePoint(128689), Emoji.fromCodePoint(128691), Emoji.fromCodePoint(128695), Emoji.fromChar('\u203c'), Emoji.fromChar('\u2049'),
      Emoji.fromChar('\u2757'), Emoji.fromChar('\u2753'), Emoji.fromChar('\u2755'), Emoji.fromChar('\u2754'), Emoji.fromCodePoint(128175), Emoji.fromChar('\ue252'), Emoji.fromCodePoint(128696),
      Emoji.fromCodePoint(128262), Emoji.fromCodePoint(128261), Emoji.fromCodePoint(128305), Emoji.fromCodePoint(128304), Emoji.fromChar('\u267b'), Emoji.fromChar('\u2733'), Emoji.fromChar('\u2747'),
      Emoji.fromChar('\u274e'), Emoji.fromChar('\u2705'), Emoji.fromCodePoint(128185), Emoji.fromCodePoint(127744), Emoji.fromCodePoint(128702), Emoji.fromCodePoint(128688), Emoji.fromCodePoint(127359),
      Emoji.fromChar('\u267f'), Emoji.fromCodePoint(128685), Emoji.fromCodePoint(127490), Emoji.fromChar('\u24c2'), Emoji.fromCodePoint(128706), Emoji.fromCodePoint(128708), Emoji.fromCodePoint(128709), Emoji.fromCodePoint(128707),
      Emoji.fromCodePoint(128697), Emoji.fromCodePoint(128698), Emoji.fromCodePoint(128700), Emoji.fromCodePoint(128699), Emoji.fromCodePoint(128686), Emoji.fromChar('\ue225'), Emoji.fromChar('\ue21c'),
      Emoji.fromChar('\ue21d'), Emoji.fromChar('\ue21e'), Emoji.fromChar('\ue21f'), Emoji.fromChar('\ue220'), Emoji.fromChar('\ue221'), Emoji.fromChar('\ue222'), Emoji.fromChar('\ue223'),
      Emoji.fromChar('\ue224'), Emoji.fromCodePoint(128287), Emoji.fromCodePoint(128290), Emoji.fromCodePoint(128291), Emoji.fromChar('\u2b06'), Emoji.fromChar('\u2b07'), Emoji.fromChar('\u2b05'),
      Emoji.fromChar('\u27a1'), Emoji.fromCodePoint(128288), Emoji.fromCodePoint(128289), Emoji.fromCodePoint(128292), Emoji.fromChar('\u2197'), Emoji.fromChar('\u2196'), Emoji.fromChar('\u2198'),
      Emoji.fromChar('\u2199'), Emoji.fromChar('\u2194'), Emoji.fromChar('\u2195'), Emoji.fromCodePoint(128260), Emoji.fromChar('\u25c0'), Emoji.fromChar('\u25b6'), Emoji.fromCodePoint(128316),
      Emoji.fromCodePoint(128317), Emoji.fromChar('\u21a9'), Emoji.fromChar('\u21aa'), Emoji.fromChar('\u2139'), Emoji.fromChar('\u23ea'), Emoji.fromChar('\u23e9'), Emoji.fromChar('\u23ed'),
      Emoji.fromChar('\u23ef'), Emoji.fromChar('\u23ee'), Emoji.fromChar('\u23f8'), Emoji.fromChar('\u23f9'), Emoji.fromChar('\u23fa'), Emoji.fromChar('\u23eb'), Emoji.fromChar('\u23ec'),
      Emoji.fromChar('\u2935'), Emoji.fromChar('\u2934'), Emoji.fromCodePoint(127383), Emoji.fromCodePoint(128256), Emoji.fromCodePoint(128257), Emoji.fromCodePoint(128258), Emoji.fromCodePoint(127381), Emoji.fromCodePoint(127385),
      Emoji.fromCodePoint(127378), Emoji.fromCodePoint(127379), Emoji.fromCodePoint(127382), Emoji.fromCodePoint(128246), Emoji.fromCodePoint(127910), Emoji.fromCodePoint(127489), Emoji.fromCodePoint(128178), Emoji.fromCodePoint(128177),
      Emoji.fromChar('\u00a9'), Emoji.fromChar('\u00ae'), Emoji.fromChar('\u2122'), Emoji.fromCodePoint(128285), Emoji.fromCodePoint(128282), Emoji.fromCodePoint(128281), Emoji.fromCodePoint(128283),
      Emoji.fromCodePoint(128284), Emoji.fromCodePoint(128259), Emoji.fromChar('\u2716'), Emoji.fromChar('\u2795'), Emoji.fromChar('\u2796'), Emoji.fromChar('\u2797'), Emoji.fromChar('\u2714'),
      Emoji.fromChar('\u2611'), Emoji.fromCodePoint(128280), Emoji.fromChar('\u27b0'), Emoji.fromCodePoint(128174), Emoji.fromChar('\u25fc'), Emoji.fromChar('\u25fb'), Emoji.fromChar('\u25fe'),
      Emoji.fromChar('\u25fd'), Emoji.fromChar('\u25aa'), Emoji.fromChar('\u25ab'), Emoji.fromCodePoint(128314), Emoji.fromCodePoint(128306), Emoji.fromCodePoint(128307), Emoji.fromChar('\u26ab'),
      Emoji.fromChar('\u26aa'), Emoji.fromCodePoint(128308), Emoji.fromCodePoint(128309), Emoji.fromCodePoint(128315), Emoji.fromChar('\u2b1c'), Emoji.fromChar('\u2b1b'), Emoji.fromCodePoint(128310),
      Emoji.fromCodePoint(128311), Emoji.fromCodePoint(128312), Emoji.fromCodePoint(128313), Emoji.fromCodePoint(128266), Emoji.fromCodePoint(128265), Emoji.fromCodePoint(128264), Emoji.fromCodePoint(128263), Emoji.fromCodePoint(128276),
      Emoji.fromCodePoint(128277), Emoji.fromCodePoint(128226), Emoji.fromCodePoint(128227), Emoji.fromCodePoint(127183), Emoji.fromCodePoint(126980), Emoji.fromChar('\u2660'), Emoji.fromChar('\u2665'),
      Emoji.fromChar('\u2663'), Emoji.fromChar('\u2666'), Emoji.fromCodePoint(127924), Emoji.fromCodePoint(128172), Emoji.fromCodePoint(128495), Emoji.fromCodePoint(128173), Emoji.fromCodePoint(128347), Emoji.fromCodePoint(128359),
      Emoji.fromCodePoint(128336), Emoji.fromCodePoint(128348), Emoji.fromCodePoint(128337), Emoji.fromCodePoint(128349), Emoji.fromCodePoint(128338), Emoji.fromCodePoint(128350), Emoji.fromCodePoint(128339), Emoji.fromCodePoint(128351),
      Emoji.fromCodePoint(128340), Emoji.fromCodePoint(128352), Emoji.fromCodePoint(128341), Emoji.fromCodePoint(128342), Emoji.fromCodePoint(128343), Emoji.fromCodePoint(128344), Emoji.fromCodePoint(128345), Emoji.fromCodePoint(128346),
      Emoji.fromCodePoint(128353), Emoji.fromCodePoint(128354), Emoji.fromCodePoint(128355), Emoji.fromCodePoint(128356), Emoji.fromCodePoint(128357), Emoji.fromCodePoint(128358)};

}
