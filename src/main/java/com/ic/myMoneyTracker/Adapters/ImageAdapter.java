/*
 * Supplies an AdapterView with one ImageView per drawable resource id held in mThumbIds, so a
 * fixed set of icons can be shown and picked by position. The host asks getCount for the number of
 * cells, then calls getView for each visible position. getView either builds a fresh ImageView or
 * reuses one handed back for recycling, and then loads the drawable at that index. getItem and
 * getItemId carry no data, so code that reacts to a selection must turn the position into a
 * resource id by reading mThumbIds itself. The only state is the Context and the array, both set
 * once.
 */
package com.ic.myMoneyTracker.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ic.myMoneyTracker.R;

/**
 * Positions map one-to-one onto mThumbIds indices in declaration order with no offset: position 0
 * is icon_001, position 124 is icon_125 and position 125 is wicon_127.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Held for the adapter's lifetime and used only to construct new ImageViews in getView.
     */
    private Context mContext;

    /**
     * Nothing is loaded here; each drawable is resolved lazily in getView, one position at a time,
     * as the host asks for it.
     */
    public ImageAdapter(Context c) {
        mContext = c;
    }

    /**
     * The item count is the array length, 547 with the entries listed below (125 icon_ drawables
     * followed by 422 wicon_ drawables). Adding or removing an array entry changes the count with
     * no other edit needed.
     */
    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * Returns null for every position, so AdapterView.getItemAtPosition yields null too. A
     * selection handler gets only the position and must look up mThumbIds[position] to learn which
     * drawable was chosen.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every item reports id 0, so ids cannot tell cells apart. hasStableIds keeps BaseAdapter's
     * default of false, so the host does not rely on these ids.
     */
    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holds whichever view ends up being returned, fresh or recycled.
        ImageView imageView;
        // A null convertView means the host has no spare cell to reuse, as while the first
        // screenful is laid out. Later scrolling hands back cells that went off screen.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            // FIT_CENTER scales the drawable to fit inside the cell, keeping its aspect ratio and
            // centring it, so icons of differing sizes are neither cropped nor stretched.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Padding is in raw pixels, not dp, so the gap between icons looks smaller on denser
            // screens. Both settings are applied only on creation, and a recycled view keeps them
            // from when it was built.
            imageView.setPadding(8, 8, 8, 8);
        } else {
            // The cast holds because every view this adapter returns is an ImageView, and the host
            // passes back only views that came from this getView. Nothing but the image is reset
            // on this path.
            imageView = (ImageView) convertView;
        }

        // The image must be set on both paths: a recycled view still shows the drawable of the
        // position it was last bound to, so skipping this would show the wrong icon after
        // scrolling. A position outside 0 to getCount minus 1 throws
        // ArrayIndexOutOfBoundsException, but the host asks only for positions below getCount.
        imageView.setImageResource(mThumbIds[position]);
        // The same ImageView instance may be returned for many positions over time, so callers
        // should not keep it as a handle to one icon.
        return imageView;
    }

    // references to our images
    public Integer[] mThumbIds = {
            R.drawable.icon_001, R.drawable.icon_002,
            R.drawable.icon_003, R.drawable.icon_004,
            R.drawable.icon_005, R.drawable.icon_006,
            R.drawable.icon_007, R.drawable.icon_008,
            R.drawable.icon_009, R.drawable.icon_010,
            R.drawable.icon_011, R.drawable.icon_012,
            R.drawable.icon_013, R.drawable.icon_014,
            R.drawable.icon_015, R.drawable.icon_016,
            R.drawable.icon_017, R.drawable.icon_018,
            R.drawable.icon_019, R.drawable.icon_020,
            R.drawable.icon_021, R.drawable.icon_022,
            R.drawable.icon_023, R.drawable.icon_024,
            R.drawable.icon_025, R.drawable.icon_026,
            R.drawable.icon_027, R.drawable.icon_028,
            R.drawable.icon_029, R.drawable.icon_030,
            R.drawable.icon_031, R.drawable.icon_032,
            R.drawable.icon_033, R.drawable.icon_034,
            R.drawable.icon_035, R.drawable.icon_036,
            R.drawable.icon_037, R.drawable.icon_038,
            R.drawable.icon_039, R.drawable.icon_040,
            R.drawable.icon_041, R.drawable.icon_042,
            R.drawable.icon_043, R.drawable.icon_044,
            R.drawable.icon_045, R.drawable.icon_046,
            R.drawable.icon_047, R.drawable.icon_048,
            R.drawable.icon_049, R.drawable.icon_050,
            R.drawable.icon_051, R.drawable.icon_052,
            R.drawable.icon_053, R.drawable.icon_054,
            R.drawable.icon_055, R.drawable.icon_056,
            R.drawable.icon_057, R.drawable.icon_058,
            R.drawable.icon_059, R.drawable.icon_060,
            R.drawable.icon_061, R.drawable.icon_062,
            R.drawable.icon_063, R.drawable.icon_064,
            R.drawable.icon_065, R.drawable.icon_066,
            R.drawable.icon_067, R.drawable.icon_068,
            R.drawable.icon_069, R.drawable.icon_070,
            R.drawable.icon_071, R.drawable.icon_072,
            R.drawable.icon_073, R.drawable.icon_074,
            R.drawable.icon_075, R.drawable.icon_076,
            R.drawable.icon_077, R.drawable.icon_078,
            R.drawable.icon_079, R.drawable.icon_080,
            R.drawable.icon_081, R.drawable.icon_082,
            R.drawable.icon_083, R.drawable.icon_084,
            R.drawable.icon_085, R.drawable.icon_086,
            R.drawable.icon_087, R.drawable.icon_088,
            R.drawable.icon_089, R.drawable.icon_090,
            R.drawable.icon_091, R.drawable.icon_092,
            R.drawable.icon_093, R.drawable.icon_094,
            R.drawable.icon_095, R.drawable.icon_096,
            R.drawable.icon_097, R.drawable.icon_098,
            R.drawable.icon_099, R.drawable.icon_100,
            R.drawable.icon_101, R.drawable.icon_102,
            R.drawable.icon_103, R.drawable.icon_104,
            R.drawable.icon_105, R.drawable.icon_106,
            R.drawable.icon_107, R.drawable.icon_108,
            R.drawable.icon_109, R.drawable.icon_110,
            R.drawable.icon_111, R.drawable.icon_112,
            R.drawable.icon_113, R.drawable.icon_114,
            R.drawable.icon_115, R.drawable.icon_116,
            R.drawable.icon_117, R.drawable.icon_118,
            R.drawable.icon_119, R.drawable.icon_120,
            R.drawable.icon_121, R.drawable.icon_122,
            R.drawable.icon_123, R.drawable.icon_124,
            R.drawable.icon_125,
            R.drawable.wicon_127, R.drawable.wicon_128,
            R.drawable.wicon_129, R.drawable.wicon_130,
            R.drawable.wicon_131, R.drawable.wicon_132,
            R.drawable.wicon_133, R.drawable.wicon_134,
            R.drawable.wicon_135, R.drawable.wicon_136,
            R.drawable.wicon_137, R.drawable.wicon_138,
            R.drawable.wicon_139, R.drawable.wicon_140,
            R.drawable.wicon_141, R.drawable.wicon_142,
            R.drawable.wicon_143, R.drawable.wicon_144,
            R.drawable.wicon_145, R.drawable.wicon_146,
            R.drawable.wicon_147, R.drawable.wicon_148,
            R.drawable.wicon_149, R.drawable.wicon_150,
            R.drawable.wicon_151, R.drawable.wicon_152,
            R.drawable.wicon_153, R.drawable.wicon_154,
            R.drawable.wicon_155, R.drawable.wicon_156,
            R.drawable.wicon_157, R.drawable.wicon_158,
            R.drawable.wicon_159, R.drawable.wicon_160,
            R.drawable.wicon_161, R.drawable.wicon_162,
            R.drawable.wicon_163, R.drawable.wicon_164,
            R.drawable.wicon_165, R.drawable.wicon_166,
            R.drawable.wicon_167, R.drawable.wicon_168,
            R.drawable.wicon_169, R.drawable.wicon_170,
            R.drawable.wicon_171, R.drawable.wicon_172,
            R.drawable.wicon_173, R.drawable.wicon_174,
            R.drawable.wicon_175, R.drawable.wicon_176,
            R.drawable.wicon_177, R.drawable.wicon_178,
            R.drawable.wicon_179, R.drawable.wicon_180,
            R.drawable.wicon_181, R.drawable.wicon_182,
            R.drawable.wicon_183, R.drawable.wicon_184,
            R.drawable.wicon_185, R.drawable.wicon_186,
            R.drawable.wicon_187, R.drawable.wicon_188,
            R.drawable.wicon_189, R.drawable.wicon_190,
            R.drawable.wicon_191, R.drawable.wicon_192,
            R.drawable.wicon_193, R.drawable.wicon_194,
            R.drawable.wicon_195, R.drawable.wicon_196,
            R.drawable.wicon_197, R.drawable.wicon_198,
            R.drawable.wicon_199, R.drawable.wicon_200,
            R.drawable.wicon_201, R.drawable.wicon_202,
            R.drawable.wicon_203, R.drawable.wicon_204,
            R.drawable.wicon_205, R.drawable.wicon_206,
            R.drawable.wicon_207, R.drawable.wicon_208,
            R.drawable.wicon_209, R.drawable.wicon_210,
            R.drawable.wicon_211, R.drawable.wicon_212,
            R.drawable.wicon_213, R.drawable.wicon_214,
            R.drawable.wicon_215, R.drawable.wicon_216,
            R.drawable.wicon_217, R.drawable.wicon_218,
            R.drawable.wicon_219, R.drawable.wicon_220,
            R.drawable.wicon_221, R.drawable.wicon_222,
            R.drawable.wicon_223, R.drawable.wicon_224,
            R.drawable.wicon_225, R.drawable.wicon_226,
            R.drawable.wicon_227, R.drawable.wicon_228,
            R.drawable.wicon_229, R.drawable.wicon_230,
            R.drawable.wicon_231, R.drawable.wicon_232,
            R.drawable.wicon_233, R.drawable.wicon_234,
            R.drawable.wicon_235, R.drawable.wicon_236,
            R.drawable.wicon_237, R.drawable.wicon_238,
            R.drawable.wicon_239, R.drawable.wicon_240,
            R.drawable.wicon_241, R.drawable.wicon_242,
            R.drawable.wicon_243, R.drawable.wicon_244,
            R.drawable.wicon_245, R.drawable.wicon_246,
            R.drawable.wicon_247, R.drawable.wicon_248,
            R.drawable.wicon_249, R.drawable.wicon_250,
            R.drawable.wicon_251, R.drawable.wicon_252,
            R.drawable.wicon_253, R.drawable.wicon_254,
            R.drawable.wicon_255, R.drawable.wicon_256,
            R.drawable.wicon_257, R.drawable.wicon_258,
            R.drawable.wicon_259, R.drawable.wicon_260,
            R.drawable.wicon_261, R.drawable.wicon_262,
            R.drawable.wicon_263, R.drawable.wicon_264,
            R.drawable.wicon_265, R.drawable.wicon_266,
            R.drawable.wicon_267, R.drawable.wicon_268,
            R.drawable.wicon_269, R.drawable.wicon_270,
            R.drawable.wicon_271, R.drawable.wicon_272,
            R.drawable.wicon_274, R.drawable.wicon_275,
            R.drawable.wicon_276, R.drawable.wicon_277,
            R.drawable.wicon_278, R.drawable.wicon_279,
            R.drawable.wicon_280, R.drawable.wicon_281,
            R.drawable.wicon_282, R.drawable.wicon_283,
            R.drawable.wicon_284, R.drawable.wicon_285,
            R.drawable.wicon_286, R.drawable.wicon_287,
            R.drawable.wicon_288, R.drawable.wicon_289,
            R.drawable.wicon_290, R.drawable.wicon_291,
            R.drawable.wicon_292, R.drawable.wicon_293,
            R.drawable.wicon_294, R.drawable.wicon_295,
            R.drawable.wicon_296, R.drawable.wicon_297,
            R.drawable.wicon_298, R.drawable.wicon_299,
            R.drawable.wicon_300, R.drawable.wicon_301,
            R.drawable.wicon_302, R.drawable.wicon_303,
            R.drawable.wicon_304, R.drawable.wicon_305,
            R.drawable.wicon_306, R.drawable.wicon_307,
            R.drawable.wicon_308, R.drawable.wicon_309,
            R.drawable.wicon_310, R.drawable.wicon_311,
            R.drawable.wicon_312, R.drawable.wicon_313,
            R.drawable.wicon_314, R.drawable.wicon_315,
            R.drawable.wicon_316, R.drawable.wicon_317,
            R.drawable.wicon_318, R.drawable.wicon_319,
            R.drawable.wicon_320, R.drawable.wicon_321,
            R.drawable.wicon_322, R.drawable.wicon_323,
            R.drawable.wicon_324, R.drawable.wicon_325,
            R.drawable.wicon_326, R.drawable.wicon_327,
            R.drawable.wicon_328, R.drawable.wicon_329,
            R.drawable.wicon_330, R.drawable.wicon_331,
            R.drawable.wicon_332, R.drawable.wicon_333,
            R.drawable.wicon_334, R.drawable.wicon_335,
            R.drawable.wicon_336, R.drawable.wicon_337,
            R.drawable.wicon_338, R.drawable.wicon_339,
            R.drawable.wicon_340, R.drawable.wicon_341,
            R.drawable.wicon_342, R.drawable.wicon_343,
            R.drawable.wicon_344, R.drawable.wicon_345,
            R.drawable.wicon_346, R.drawable.wicon_347,
            R.drawable.wicon_348, R.drawable.wicon_349,
            R.drawable.wicon_350, R.drawable.wicon_351,
            R.drawable.wicon_352, R.drawable.wicon_353,
            R.drawable.wicon_354, R.drawable.wicon_355,
            R.drawable.wicon_356, R.drawable.wicon_357,
            R.drawable.wicon_358, R.drawable.wicon_359,
            R.drawable.wicon_360, R.drawable.wicon_361,
            R.drawable.wicon_362, R.drawable.wicon_363,
            R.drawable.wicon_364, R.drawable.wicon_365,
            R.drawable.wicon_366, R.drawable.wicon_367,
            R.drawable.wicon_368, R.drawable.wicon_369,
            R.drawable.wicon_370, R.drawable.wicon_371,
            R.drawable.wicon_372, R.drawable.wicon_373,
            R.drawable.wicon_374, R.drawable.wicon_375,
            R.drawable.wicon_376, R.drawable.wicon_377,
            R.drawable.wicon_378, R.drawable.wicon_379,
            R.drawable.wicon_380, R.drawable.wicon_381,
            R.drawable.wicon_382, R.drawable.wicon_383,
            R.drawable.wicon_384, R.drawable.wicon_385,
            R.drawable.wicon_386, R.drawable.wicon_387,
            R.drawable.wicon_388, R.drawable.wicon_389,
            R.drawable.wicon_390, R.drawable.wicon_391,
            R.drawable.wicon_392, R.drawable.wicon_393,
            R.drawable.wicon_394, R.drawable.wicon_395,
            R.drawable.wicon_396, R.drawable.wicon_397,
            R.drawable.wicon_398, R.drawable.wicon_399,
            R.drawable.wicon_400, R.drawable.wicon_401,
            R.drawable.wicon_402, R.drawable.wicon_403,
            R.drawable.wicon_404, R.drawable.wicon_405,
            R.drawable.wicon_406, R.drawable.wicon_407,
            R.drawable.wicon_408, R.drawable.wicon_409,
            R.drawable.wicon_410, R.drawable.wicon_411,
            R.drawable.wicon_412, R.drawable.wicon_413,
            R.drawable.wicon_414, R.drawable.wicon_415,
            R.drawable.wicon_416, R.drawable.wicon_417,
            R.drawable.wicon_418, R.drawable.wicon_419,
            R.drawable.wicon_420, R.drawable.wicon_421,
            R.drawable.wicon_422, R.drawable.wicon_423,
            R.drawable.wicon_424, R.drawable.wicon_425,
            R.drawable.wicon_426, R.drawable.wicon_427,
            R.drawable.wicon_428, R.drawable.wicon_429,
            R.drawable.wicon_430, R.drawable.wicon_431,
            R.drawable.wicon_432, R.drawable.wicon_433,
            R.drawable.wicon_434, R.drawable.wicon_435,
            R.drawable.wicon_436, R.drawable.wicon_437,
            R.drawable.wicon_438, R.drawable.wicon_439,
            R.drawable.wicon_440, R.drawable.wicon_441,
            R.drawable.wicon_442, R.drawable.wicon_443,
            R.drawable.wicon_444, R.drawable.wicon_445,
            R.drawable.wicon_446, R.drawable.wicon_447,
            R.drawable.wicon_448, R.drawable.wicon_449,
            R.drawable.wicon_450, R.drawable.wicon_451,
            R.drawable.wicon_452, R.drawable.wicon_453,
            R.drawable.wicon_454, R.drawable.wicon_455,
            R.drawable.wicon_456, R.drawable.wicon_457,
            R.drawable.wicon_458, R.drawable.wicon_459,
            R.drawable.wicon_460, R.drawable.wicon_461,
            R.drawable.wicon_462, R.drawable.wicon_463,
            R.drawable.wicon_464, R.drawable.wicon_465,
            R.drawable.wicon_466, R.drawable.wicon_467,
            R.drawable.wicon_468, R.drawable.wicon_469,
            R.drawable.wicon_470, R.drawable.wicon_471,
            R.drawable.wicon_472, R.drawable.wicon_473,
            R.drawable.wicon_474, R.drawable.wicon_475,
            R.drawable.wicon_476, R.drawable.wicon_477,
            R.drawable.wicon_478, R.drawable.wicon_479,
            R.drawable.wicon_480, R.drawable.wicon_481,
            R.drawable.wicon_482, R.drawable.wicon_483,
            R.drawable.wicon_484, R.drawable.wicon_485,
            R.drawable.wicon_486, R.drawable.wicon_487,
            R.drawable.wicon_488, R.drawable.wicon_489,
            R.drawable.wicon_490, R.drawable.wicon_491,
            R.drawable.wicon_492, R.drawable.wicon_493,
            R.drawable.wicon_494, R.drawable.wicon_495,
            R.drawable.wicon_496, R.drawable.wicon_497,
            R.drawable.wicon_498, R.drawable.wicon_499,
            R.drawable.wicon_500, R.drawable.wicon_501,
            R.drawable.wicon_502, R.drawable.wicon_503,
            R.drawable.wicon_504, R.drawable.wicon_505,
            R.drawable.wicon_506, R.drawable.wicon_507,
            R.drawable.wicon_508, R.drawable.wicon_509,
            R.drawable.wicon_510, R.drawable.wicon_511,
            R.drawable.wicon_512, R.drawable.wicon_513,
            R.drawable.wicon_514, R.drawable.wicon_515,
            R.drawable.wicon_516, R.drawable.wicon_517,
            R.drawable.wicon_518, R.drawable.wicon_519,
            R.drawable.wicon_520, R.drawable.wicon_521,
            R.drawable.wicon_522, R.drawable.wicon_523,
            R.drawable.wicon_524, R.drawable.wicon_525,
            R.drawable.wicon_526, R.drawable.wicon_527,
            R.drawable.wicon_528, R.drawable.wicon_529,
            R.drawable.wicon_530, R.drawable.wicon_531,
            R.drawable.wicon_532, R.drawable.wicon_533,
            R.drawable.wicon_534, R.drawable.wicon_535,
            R.drawable.wicon_536, R.drawable.wicon_537,
            R.drawable.wicon_538, R.drawable.wicon_539,
            R.drawable.wicon_540, R.drawable.wicon_541,
            R.drawable.wicon_542, R.drawable.wicon_543,
            R.drawable.wicon_544, R.drawable.wicon_545,
            R.drawable.wicon_546, R.drawable.wicon_547,
            R.drawable.wicon_548, R.drawable.wicon_549,
    };
}
