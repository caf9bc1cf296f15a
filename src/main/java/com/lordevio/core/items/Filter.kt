/*
 * Catalogues the selectable filters. Each entry pairs a display title with an optional pack name
 * and a zero-argument factory that builds its effect; the factory defaults to
 * DefaultFilterBuilder, which yields a plain BaseEffect. An entry's pack is resolved from its pack
 * name on first read and cached on the constant, and inApp and isAvailable are both derived from
 * that pack. Entries without a pack name have a null pack and a null inApp. builder() runs the
 * factory again on every call.
 */
package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.core.filter.BaseEffect
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp

/**
 * Keep stops code shrinking from removing or renaming these constants. The packName must spell a
 * FilterPack constant exactly, case included, because pack resolves it with valueOf.
 */
@Keep
enum class Filter(
        override val title: String,
        private val packName: String? = null,
        private val builder: () -> BaseEffect = DefaultFilterBuilder
) : PackItem {
    /**
     * Original uses every default, so it has no pack and its builder yields a plain BaseEffect
     * from DefaultFilterBuilder.
     */
    Original("ORIGINAL"),
    Filter1("NATURAL 01", builder = Natural01Builder),
    Filter2("NATURAL 02", builder = Natural02Builder),
    Filter3("NATURAL 03", builder = Natural03Builder),
    Haze("NATURAL 04", builder = Natural04Builder),
    Vignette("NATURAL 05", builder = VignetteBuilder),
    Sharpen("NATURAL 06", builder = SharpenBuilder),

    Filter12("LIGHT 01", builder = Light01Builder),
    Filter13("LIGHT 02", builder = Light02Builder),
    Filter14("LIGHT 03", builder = Light03Builder),
    Filter9("LIGHT 04", builder = Light04Builder),


    Sepia("VINTAGE 01", builder = Vintage01Builder),
    Filter8("VINTAGE 02", builder = Vintage02Builder),

    Crt("LMP", builder = LmpBuilder),
    Gloomy("COLD", builder = ColdBuilder),

//    BlackAndWhite
    Grayscale("BW 01", "BlackAndWhite", Bw01Builder),
    OldMovie("BW 02", "BlackAndWhite", Bw02Builder),
    BwStrobe("BW 03", "BlackAndWhite", Bw03Builder),

//    VanillaSky
    Filter7("VS 01", "VanillaSky", VanillaSky01Builder),
    Filter6("VS 02", "VanillaSky", VanillaSky02Builder),
    Filter5("VS 03", "VanillaSky", VanillaSky03Builder),

//    MysteriousJapan
    AnaglyphFuji("RGB 01", "MysteriousJapan", FujiBuilder),
    AnaglyphKyoto("RGB 02", "MysteriousJapan", KyotoBuilder),
    AnaglyphTokyo("RGB 03", "MysteriousJapan",TokyoBuilder),
    AnaglyphNagano("RGB 04", "MysteriousJapan",NaganoBuilder),
    AnaglyphJapan("RGB 05", "MysteriousJapan",JapanBuilder),

//    Glitch
    Filter11("GLT 01", "Glitch", Glitch01Builder),
    Filter10("GLT 02", "Glitch", Glitch02Builder),
    LowQuality("GLT 03", "Glitch", Glitch03Builder),
    Glitch("GLT 04", "Glitch", Glitch04Builder),
    BinaryGlitch("GLT 05", "Glitch", BinaryGlitchBuilder),

//    North
    Reptile("NTH 01", "North", ReptileBuilder),
    Bleach("NTH 02", "North", BleachBuilder),
    AnaglyphColdNight("NTH 03", "North", North03Builder),

//    PixelMachine
    Pixelation("PM 01", "PixelMachine", Pixel01Builder),
    Polygons("PM 02", "PixelMachine", Polygon02Builder),
    CGAColorSpace("PM 03", "PixelMachine",Cga03Builder),
    Rombus("PM 04", "PixelMachine", Rombus04Builder),

//    WhatsOnTv
    TvShop("TV","WhatsOnTv", TvShopBuilder),

//    InTheGreentime
    Matrix("GT 01", "InTheGreentime", Green01Builder),
    Verde("GT 02", "InTheGreentime", VerdeBuilder),
    Turquoise("GT 03", "InTheGreentime", TurquoiseBuilder),
    Hola("GT 04", "InTheGreentime", HolaBuilder),


//    OnFire
    FalseColor("ONF 01", "OnFire", FalseColorBuilder),
    Fire("ONF 02", "OnFire", FireBuilder),

//    Disco
    Wisp("DISCO","Disco", WispBuilder),

//    NeonJungle
    Thermal ("NJ 01", "NeonJungle", ThermalBuilder),
    Ultraviolet ("NJ 02", "NeonJungle", UltravioletBuilder),
    Solarization ("NJ 03", "NeonJungle", SolarizationBuilder),

//    Mirror
    MirrorLTR("MIR 01", "Mirror", MirrorLtrBuilder),
    MirrorTTB("MIR 02", "Mirror", MirrorTtbBuilder),

//    FishEye
    GoFast ("FE 01", "FishEye", GoFastBuilder),
    Warp("FE 02", "FishEye", WarpBuilder),
    /**
     * Only a builder is passed here, so unlike the FishEye entries around it, Fisheye has a null
     * pack and a null inApp.
     */
    Fisheye("FE 04", builder = FisheyeBuilder),
    NoisyMirror ("FE 03", "FishEye", NoisyMirrorBuilder),
    Spirals ("FE 05", "FishEye", SpiralsBuilder),

//    Dreamy
    Drunk("DRM 01","Dreamy",DrunkBuilder),
    SplitColor("DRM 02","Dreamy", Dreamy02Builder),
    Dispersion("DRM 03","Dreamy", Dreamy03Builder),

//    Colors
    ColorBalance("CLR 01", "Colors", Colour01Builder),
    Violet("CLR 02", "Colors", Colour02Builder),
    ColorWheel("CLR 03", "Colors", Colour03Builder),
    ColorPulse("CLR 04", "Colors", Colour04Builder),


//    Comics
    Dawnbringer("CMS 01", "Comics", Comics01Builder),
    Crosshatching("CMS 02", "Comics", CrosshatchingBuilder),
    CrossStitching("CMS 03", "Comics", CrossStitchingBuilder),

//    GoFreaky
    Anaglyph("GFR 01","GoFreaky",AnaglyphBuilder),
    Psychedelic("GFR 02","GoFreaky", PsychedelicBuilder),
    Plasma("GRF 03", "GoFreaky", PlasmaBuilder),


    /**
     * From here to Halftone, every entry except Wavy passes only a builder, so those entries
     * belong to no pack.
     */
    Azul("TINTED 01", builder = AzulBuilder),
    BlackBody("TINTED 02", builder = BlackBodyBuilder),
    Filter4("TINTED 03", builder = Filter4Builder),
    FixedTone("Pasa", builder = FixedToneBuilder),
    NightVision("GRN 01",builder = NightVisionBuilder),
    Gameboy("GRN 02",builder = GameboyBuilder),
    OrangeTeal("Sunset", builder = OrangeTealBuilder),
    Seventy("Calderon", builder = SeventyBuilder),
    SmoothTone("Smooth", builder = SmoothToneBuilder),
    Beveled("Rupi", builder = BeveledBuilder),
    Wavy("Wave 1","FishEye", WavyBuilder),
    Lsd("DSL", builder = DslBuilder),
    Laplace("Grey B", builder = GreyBBuilder),
    RadialBlur("Blanco", builder = BlancoBuilder),
    Fresnel("Fish Eye", builder = FishEyeFresnelBuilder),
    BwLight("Connect", builder = ConnectBuilder),
    Posterization("NORD", builder = NordBuilder),
    FrostedGlass("Frosted", builder = FrostedBuilder),
    Tiles("TILES", builder = TilesBuilder),
    SpyGlass("SPY", builder = SpyBuilder),
    Invert("INVERT", builder = InvertBuilder),
    Snow("SNOW", builder = SnowBuilder),
    Rain("RAIN", builder = RainBuilder),
    Blur("BLUR", builder = BlurBuilder),
    Halftone("WU", builder = HalftoneBuilder);

    /**
     * Per-constant cache for the resolved pack. Enum constants are singletons, so once this is
     * filled, every reader of the constant sees the same value.
     */
    private var _pack: FilterPack? = null

    // The pack is looked up by name on first access and cached
    override val pack: FilterPack?
        get() {
            // A null packName returns before the cache is touched, so pack-less entries never fill
            // _pack.
            val packName = this.packName ?: return null
            // valueOf throws IllegalArgumentException for a name that matches no FilterPack
            // constant. Because _pack then stays null, every later read repeats the lookup and
            // throws again.
            if (_pack == null) _pack = FilterPack.valueOf(packName)
            return _pack
        }

    /**
     * Null when the entry has no pack; otherwise it is whatever the pack reports.
     */
    override val inApp: InApp?
        get() = pack?.inApp

    /**
     * Each call invokes the factory afresh, and the factories shown all call a constructor, so
     * every caller gets its own effect instance.
     */
    fun builder(): BaseEffect = builder.invoke()
    /**
     * For a pack-less entry, inApp is null, and that null is what gets passed to the billing
     * check.
     */
    override fun isAvailable() = App.billing().isInAppUnlocked(inApp)

}
