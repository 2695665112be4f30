/*
 * Holds two kinds of constants: 304 int fields, attr_1 through attr_304, whose values lie between
 * 0 and 61, and 36 int arrays, styleable_1 through styleable_36. No methods are declared, so
 * nothing here reads, checks or pairs these values; any link between an attr value and an array is
 * made by the code that uses them. Every array is in ascending order and draws from two bands, a
 * low band from 16842766 to 16844165 and a high band from 2130968608 to 2130969907, so low entries
 * always come first. The int fields are compile-time constants, copied into callers when they
 * compile, while the arrays are fetched through their fields at runtime.
 */
package app.resourceids;

public final class StyleableIds {
    /**
     * Values repeat freely: 0 alone is held by attr_2, attr_4, attr_9, attr_21 and many more, so a
     * value seen at runtime can't be traced back to one field. Because each field is a static
     * final int with a literal initializer, Java inlines it into every class that reads it; after
     * changing a value here, every user must be recompiled or it keeps the old number.
     */
    public static final int attr_1 = 5;
    public static final int attr_2 = 0;
    public static final int attr_3 = 7;
    public static final int attr_4 = 0;
    /**
     * From here one run of values climbs by one at scattered fields: attr_5 is 10, attr_12 is 11,
     * attr_18 is 12, attr_23 is 13, and so on up to 51 at attr_240.
     */
    public static final int attr_5 = 10;
    public static final int attr_6 = 1;
    public static final int attr_7 = 6;
    public static final int attr_8 = 1;
    public static final int attr_9 = 0;
    public static final int attr_10 = 8;
    public static final int attr_11 = 1;
    public static final int attr_12 = 11;
    public static final int attr_13 = 2;
    public static final int attr_14 = 7;
    public static final int attr_15 = 2;
    public static final int attr_16 = 9;
    public static final int attr_17 = 2;
    public static final int attr_18 = 12;
    public static final int attr_19 = 8;
    public static final int attr_20 = 3;
    public static final int attr_21 = 0;
    public static final int attr_22 = 3;
    public static final int attr_23 = 13;
    public static final int attr_24 = 9;
    public static final int attr_25 = 4;
    public static final int attr_26 = 1;
    public static final int attr_27 = 0;
    public static final int attr_28 = 4;
    public static final int attr_29 = 14;
    public static final int attr_30 = 10;
    public static final int attr_31 = 5;
    public static final int attr_32 = 1;
    public static final int attr_33 = 5;
    public static final int attr_34 = 15;
    public static final int attr_35 = 11;
    public static final int attr_36 = 6;
    public static final int attr_37 = 0;
    public static final int attr_38 = 2;
    public static final int attr_39 = 6;
    public static final int attr_40 = 16;
    public static final int attr_41 = 1;
    public static final int attr_42 = 3;
    public static final int attr_43 = 7;
    public static final int attr_44 = 17;
    public static final int attr_45 = 3;
    public static final int attr_46 = 0;
    public static final int attr_47 = 2;
    public static final int attr_48 = 4;
    public static final int attr_49 = 8;
    public static final int attr_50 = 18;
    public static final int attr_51 = 8;
    public static final int attr_52 = 9;
    public static final int attr_53 = 19;
    public static final int attr_54 = 0;
    public static final int attr_55 = 0;
    public static final int attr_56 = 0;
    public static final int attr_57 = 9;
    public static final int attr_58 = 10;
    public static final int attr_59 = 20;
    public static final int attr_60 = 1;
    public static final int attr_61 = 1;
    public static final int attr_62 = 11;
    public static final int attr_63 = 21;
    public static final int attr_64 = 2;
    public static final int attr_65 = 0;
    public static final int attr_66 = 0;
    public static final int attr_67 = 12;
    public static final int attr_68 = 22;
    public static final int attr_69 = 3;
    public static final int attr_70 = 0;
    public static final int attr_71 = 1;
    public static final int attr_72 = 1;
    public static final int attr_73 = 13;
    public static final int attr_74 = 23;
    public static final int attr_75 = 4;
    public static final int attr_76 = 1;
    public static final int attr_77 = 2;
    public static final int attr_78 = 14;
    public static final int attr_79 = 24;
    public static final int attr_80 = 5;
    public static final int attr_81 = 2;
    public static final int attr_82 = 3;
    public static final int attr_83 = 0;
    public static final int attr_84 = 15;
    public static final int attr_85 = 25;
    public static final int attr_86 = 6;
    public static final int attr_87 = 3;
    public static final int attr_88 = 4;
    public static final int attr_89 = 1;
    public static final int attr_90 = 16;
    public static final int attr_91 = 26;
    public static final int attr_92 = 7;
    public static final int attr_93 = 4;
    public static final int attr_94 = 5;
    public static final int attr_95 = 17;
    public static final int attr_96 = 27;
    public static final int attr_97 = 8;
    public static final int attr_98 = 5;
    public static final int attr_99 = 6;
    public static final int attr_100 = 0;
    public static final int attr_101 = 18;
    public static final int attr_102 = 28;
    public static final int attr_103 = 9;
    public static final int attr_104 = 6;
    public static final int attr_105 = 7;
    public static final int attr_106 = 1;
    public static final int attr_107 = 19;
    public static final int attr_108 = 29;
    public static final int attr_109 = 10;
    public static final int attr_110 = 7;
    public static final int attr_111 = 8;
    public static final int attr_112 = 20;
    public static final int attr_113 = 30;
    public static final int attr_114 = 11;
    public static final int attr_115 = 8;
    public static final int attr_116 = 9;
    public static final int attr_117 = 0;
    public static final int attr_118 = 21;
    public static final int attr_119 = 31;
    public static final int attr_120 = 12;
    public static final int attr_121 = 9;
    public static final int attr_122 = 10;
    public static final int attr_123 = 1;
    public static final int attr_124 = 22;
    public static final int attr_125 = 32;
    public static final int attr_126 = 13;
    public static final int attr_127 = 10;
    public static final int attr_128 = 11;
    public static final int attr_129 = 23;
    public static final int attr_130 = 33;
    public static final int attr_131 = 14;
    public static final int attr_132 = 11;
    public static final int attr_133 = 12;
    public static final int attr_134 = 0;
    public static final int attr_135 = 24;
    public static final int attr_136 = 34;
    public static final int attr_137 = 15;
    public static final int attr_138 = 12;
    public static final int attr_139 = 13;
    public static final int attr_140 = 1;
    public static final int attr_141 = 35;
    public static final int attr_142 = 16;
    public static final int attr_143 = 13;
    public static final int attr_144 = 14;
    public static final int attr_145 = 2;
    public static final int attr_146 = 0;
    public static final int attr_147 = 36;
    public static final int attr_148 = 0;
    public static final int attr_149 = 17;
    public static final int attr_150 = 14;
    public static final int attr_151 = 15;
    public static final int attr_152 = 1;
    public static final int attr_153 = 37;
    public static final int attr_154 = 1;
    public static final int attr_155 = 18;
    public static final int attr_156 = 15;
    public static final int attr_157 = 16;
    public static final int attr_158 = 0;
    public static final int attr_159 = 2;
    public static final int attr_160 = 38;
    public static final int attr_161 = 2;
    public static final int attr_162 = 19;
    public static final int attr_163 = 16;
    public static final int attr_164 = 19;
    public static final int attr_165 = 3;
    public static final int attr_166 = 39;
    public static final int attr_167 = 3;
    public static final int attr_168 = 20;
    public static final int attr_169 = 20;
    public static final int attr_170 = 0;
    public static final int attr_171 = 4;
    public static final int attr_172 = 40;
    public static final int attr_173 = 4;
    public static final int attr_174 = 21;
    public static final int attr_175 = 0;
    public static final int attr_176 = 5;
    public static final int attr_177 = 41;
    public static final int attr_178 = 5;
    public static final int attr_179 = 22;
    public static final int attr_180 = 1;
    public static final int attr_181 = 0;
    public static final int attr_182 = 0;
    public static final int attr_183 = 6;
    public static final int attr_184 = 42;
    public static final int attr_185 = 6;
    public static final int attr_186 = 23;
    public static final int attr_187 = 1;
    public static final int attr_188 = 1;
    public static final int attr_189 = 7;
    public static final int attr_190 = 43;
    public static final int attr_191 = 7;
    public static final int attr_192 = 24;
    public static final int attr_193 = 0;
    public static final int attr_194 = 2;
    public static final int attr_195 = 2;
    public static final int attr_196 = 8;
    public static final int attr_197 = 44;
    public static final int attr_198 = 25;
    public static final int attr_199 = 1;
    public static final int attr_200 = 3;
    public static final int attr_201 = 9;
    public static final int attr_202 = 45;
    public static final int attr_203 = 0;
    public static final int attr_204 = 26;
    public static final int attr_205 = 1;
    public static final int attr_206 = 4;
    public static final int attr_207 = 10;
    public static final int attr_208 = 46;
    public static final int attr_209 = 1;
    public static final int attr_210 = 27;
    public static final int attr_211 = 0;
    public static final int attr_212 = 2;
    public static final int attr_213 = 5;
    public static final int attr_214 = 12;
    public static final int attr_215 = 47;
    public static final int attr_216 = 28;
    public static final int attr_217 = 1;
    public static final int attr_218 = 3;
    public static final int attr_219 = 6;
    public static final int attr_220 = 14;
    public static final int attr_221 = 48;
    public static final int attr_222 = 0;
    public static final int attr_223 = 29;
    public static final int attr_224 = 2;
    public static final int attr_225 = 4;
    public static final int attr_226 = 7;
    public static final int attr_227 = 49;
    public static final int attr_228 = 1;
    public static final int attr_229 = 30;
    public static final int attr_230 = 3;
    public static final int attr_231 = 5;
    public static final int attr_232 = 8;
    public static final int attr_233 = 0;
    public static final int attr_234 = 50;
    public static final int attr_235 = 2;
    public static final int attr_236 = 31;
    public static final int attr_237 = 4;
    public static final int attr_238 = 6;
    public static final int attr_239 = 9;
    public static final int attr_240 = 51;
    public static final int attr_241 = 3;
    public static final int attr_242 = 32;
    public static final int attr_243 = 5;
    public static final int attr_244 = 7;
    public static final int attr_245 = 0;
    /**
     * attr_246 holds 54, and the rising run continues from it, 55 at attr_253 up to 61 at
     * attr_293, the largest attr value in the class.
     */
    public static final int attr_246 = 54;
    public static final int attr_247 = 4;
    public static final int attr_248 = 33;
    public static final int attr_249 = 6;
    public static final int attr_250 = 8;
    public static final int attr_251 = 0;
    public static final int attr_252 = 1;
    public static final int attr_253 = 55;
    public static final int attr_254 = 5;
    public static final int attr_255 = 34;
    public static final int attr_256 = 7;
    public static final int attr_257 = 1;
    public static final int attr_258 = 2;
    public static final int attr_259 = 56;
    public static final int attr_260 = 6;
    public static final int attr_261 = 35;
    public static final int attr_262 = 8;
    public static final int attr_263 = 0;
    public static final int attr_264 = 2;
    public static final int attr_265 = 3;
    public static final int attr_266 = 57;
    public static final int attr_267 = 36;
    public static final int attr_268 = 9;
    public static final int attr_269 = 1;
    public static final int attr_270 = 3;
    public static final int attr_271 = 4;
    public static final int attr_272 = 58;
    public static final int attr_273 = 0;
    public static final int attr_274 = 37;
    public static final int attr_275 = 10;
    public static final int attr_276 = 2;
    public static final int attr_277 = 4;
    public static final int attr_278 = 5;
    public static final int attr_279 = 59;
    public static final int attr_280 = 1;
    public static final int attr_281 = 39;
    public static final int attr_282 = 11;
    public static final int attr_283 = 3;
    public static final int attr_284 = 5;
    public static final int attr_285 = 6;
    public static final int attr_286 = 60;
    public static final int attr_287 = 2;
    public static final int attr_288 = 40;
    public static final int attr_289 = 12;
    public static final int attr_290 = 4;
    public static final int attr_291 = 6;
    public static final int attr_292 = 7;
    /**
     * 61 is the largest attr value, and styleable_35, the longest array, holds 62 entries; no code
     * in this class ties a given attr field to a given array.
     */
    public static final int attr_293 = 61;
    public static final int attr_294 = 3;
    public static final int attr_295 = 41;
    public static final int attr_296 = 15;
    public static final int attr_297 = 5;
    public static final int attr_298 = 7;
    public static final int attr_299 = 8;
    public static final int attr_300 = 4;
    public static final int attr_301 = 16;
    public static final int attr_302 = 6;
    public static final int attr_303 = 9;
    public static final int attr_304 = 0;
    /**
     * Eight entries, three from the low band and five from the high band, so valid indices run 0
     * to 7; reading index 8 throws ArrayIndexOutOfBoundsException. The final modifier fixes only
     * the reference, here and on every array below, so a write to any element is seen by every
     * reader of the field.
     */
    public static final int[] styleable_1 = {
            16842964, 16843919, 16844096, 2130969039, 2130969075, 2130969359, 2130969360, 2130969683
    };
    public static final int[] styleable_2 = {
            2130969356, 2130969357
    };
    /**
     * Seven entries, all from the high band; indices 0 to 6.
     */
    public static final int[] styleable_3 = {
            2130968650, 2130968661, 2130968663, 2130969220, 2130969413, 2130969504, 2130969878
    };
    /**
     * Thirteen entries, indices 0 to 12. Its last two values, 2130969627 and 2130969630, recur
     * together in seven arrays: styleable_4, 6, 13, 18, 22, 25 and 35. Its second value,
     * 2130968658, also appears in styleable_13, 18 and 31.
     */
    public static final int[] styleable_4 = {
            16843840, 2130968658, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968692,
            2130968693, 2130968695, 2130969171, 2130969627, 2130969630
    };
    /**
     * Thirteen entries like styleable_4, but the two arrays share no element; indices 0 to 12.
     */
    public static final int[] styleable_5 = {
            16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968748, 2130968749, 2130968757,
            2130968868, 2130968869, 2130968870, 2130968871, 2130968872
    };
    /**
     * Forty-two entries, seven low then 35 high, so indices run 0 to 41; it is the second longest
     * array after styleable_35. Its last low-band value, 16843237, also appears in styleable_18
     * and styleable_22.
     */
    public static final int[] styleable_6 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968766, 2130968767,
            2130968768, 2130968769, 2130968771, 2130968772, 2130968773, 2130968775, 2130968776, 2130968777,
            2130968778, 2130968779, 2130968780, 2130968781, 2130968786, 2130968787, 2130968788, 2130968790,
            2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130969059,
            2130969209, 2130969227, 2130969232, 2130969596, 2130969627, 2130969630, 2130969639, 2130969772,
            2130969780
    };
    /**
     * Seven entries; 2130969624 and 2130969654 also appear in styleable_19, at indices 1 and 2
     * there against 4 and 6 here, so equal values don't sit at equal positions.
     */
    public static final int[] styleable_7 = {
            2130968765, 2130968782, 2130968783, 2130968784, 2130969624, 2130969652, 2130969654
    };
    /**
     * One entry, so only index 0 is valid; the same holds for styleable_14, 17, 28, 29 and 34.
     */
    public static final int[] styleable_8 = {
            2130969873
    };
    /**
     * Its first value, 2130969406, is also the only value of styleable_28.
     */
    public static final int[] styleable_9 = {
            2130969406, 2130969626
    };
    /**
     * Seventeen entries, all from the high band; indices 0 to 16, the same length as styleable_13.
     */
    public static final int[] styleable_10 = {
            2130968811, 2130968812, 2130968873, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969081, 2130969082, 2130969419, 2130969608, 2130969610, 2130969684, 2130969805, 2130969806,
            2130969818
    };
    public static final int[] styleable_11 = {
            2130969300, 2130969301
    };
    /**
     * Its first value, 2130968683, is the only value of styleable_14, so index 0 yields the same
     * number from both arrays.
     */
    public static final int[] styleable_12 = {
            2130968683, 2130968684
    };
    /**
     * Seventeen entries, one low then sixteen high; indices 0 to 16. It shares 2130968658,
     * 2130968659 and 2130969039 with styleable_18 and styleable_31.
     */
    public static final int[] styleable_13 = {
            16842766, 2130968658, 2130968659, 2130968697, 2130969039, 2130969059, 2130969091, 2130969093,
            2130969209, 2130969225, 2130969418, 2130969570, 2130969596, 2130969627, 2130969630, 2130969639,
            2130969868
    };
    public static final int[] styleable_14 = {
            2130968683
    };
    public static final int[] styleable_15 = {
            2130969275, 2130969363
    };
    public static final int[] styleable_16 = {
            16843017, 16843264, 2130969158
    };
    /**
     * The only array whose entries all come from the low band.
     */
    public static final int[] styleable_17 = {
            16843296
    };
    /**
     * Twenty-one entries, six low then fifteen high; indices 0 to 20. Its values at indices 1 to
     * 4, 16843191 through 16843194, are also the first four values of styleable_21.
     */
    public static final int[] styleable_18 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968658, 2130968659, 2130968883,
            2130969039, 2130969226, 2130969228, 2130969229, 2130969230, 2130969233, 2130969234, 2130969596,
            2130969627, 2130969630, 2130969686, 2130969687
    };
    public static final int[] styleable_19 = {
            2130968764, 2130969624, 2130969654
    };
    /**
     * Nine entries, one low then eight high; its last value, 2130969907, is the largest high-band
     * value in the class.
     */
    public static final int[] styleable_20 = {
            16843277, 2130968961, 2130968963, 2130968964, 2130968965, 2130969581, 2130969905, 2130969906,
            2130969907
    };
    /**
     * Ten entries; indices 0 to 3 hold the low run 16843191 to 16843194 and indices 4 to 9 hold
     * high values.
     */
    public static final int[] styleable_21 = {
            16843191, 16843192, 16843193, 16843194, 2130969258, 2130969268, 2130969269, 2130969276,
            2130969277, 2130969281
    };
    /**
     * Ten entries, one low then nine high; indices 0 to 9.
     */
    public static final int[] styleable_22 = {
            16843237, 2130968744, 2130968766, 2130968768, 2130969596, 2130969627, 2130969630, 2130969679,
            2130969686, 2130969687
    };
    /**
     * Same two values as styleable_24.
     */
    public static final int[] styleable_23 = {
            2130968731, 2130969869
    };
    /**
     * Holds the same values as styleable_23 but is a separate array object, so styleable_23 ==
     * styleable_24 is false while Arrays.equals on them is true, and a write to one leaves the
     * other unchanged.
     */
    public static final int[] styleable_24 = {
            2130968731, 2130969869
    };
    /**
     * Its two values are the pair that recurs in styleable_4, 6, 13, 18, 22 and 35.
     */
    public static final int[] styleable_25 = {
            2130969627, 2130969630
    };
    public static final int[] styleable_26 = {
            16844159, 2130969362
    };
    /**
     * Equals styleable_26 with 16842804 placed in front, so styleable_27[i + 1] equals
     * styleable_26[i]; for example, index 1 here and index 0 there both give 16844159.
     */
    public static final int[] styleable_27 = {
            16842804, 16844159, 2130969362
    };
    public static final int[] styleable_28 = {
            2130969406
    };
    public static final int[] styleable_29 = {
            2130968691
    };
    /**
     * Ten entries, all high, running 2130968878 to 2130968888 with 2130968883 absent; that value
     * appears in styleable_18 instead.
     */
    public static final int[] styleable_30 = {
            2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968884, 2130968885, 2130968886,
            2130968887, 2130968888
    };
    /**
     * Eight entries; its second value, 2130968608, is the smallest high-band value in the class.
     */
    public static final int[] styleable_31 = {
            16843039, 2130968608, 2130968630, 2130968655, 2130968658, 2130968659, 2130969039, 2130969411
    };
    /**
     * Twenty-five entries, all from the high band; indices 0 to 24.
     */
    public static final int[] styleable_32 = {
            2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718,
            2130969719, 2130969720, 2130969721, 2130969722, 2130969724, 2130969725, 2130969726, 2130969727,
            2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969735, 2130969736,
            2130969737
    };
    /**
     * Sixteen entries, twelve low then four high; 16844165 at index 11 is the largest low-band
     * value in the class.
     */
    public static final int[] styleable_33 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969146, 2130969155, 2130969743, 2130969775
    };
    public static final int[] styleable_34 = {
            2130969773
    };
    /**
     * Sixty-two entries, three low then 59 high, so indices run 0 to 61; it is the longest array
     * in the class.
     */
    public static final int[] styleable_35 = {
            16842766, 16842906, 16843088, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711,
            2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968889, 2130968890,
            2130968891, 2130968892, 2130968893, 2130968894, 2130969051, 2130969052, 2130969053, 2130969054,
            2130969055, 2130969056, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067,
            2130969068, 2130969205, 2130969206, 2130969207, 2130969208, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969546, 2130969547,
            2130969548, 2130969566, 2130969567, 2130969568, 2130969627, 2130969630, 2130969669, 2130969670,
            2130969671, 2130969672, 2130969673, 2130969695, 2130969696, 2130969697
    };
    /**
     * Three entries; its first value, 16842804, is also the first value of styleable_6 and
     * styleable_27.
     */
    public static final int[] styleable_36 = {
            16842804, 2130969057, 2130969058
    };
}
