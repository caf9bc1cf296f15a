package com.lordevio.core.items

import androidx.annotation.Keep
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.InApp
import photo.and.video.collage.R

/**
 * The text fonts, named as FontPack.itemNames names them. The font files themselves are not in
 * the app, so every entry draws with the bundled Roboto.
 */
@Keep
enum class Font(override val title: String, val font: Int = R.font.roboto) : PackItem {
    LobsterTwo("Lobster Two"),
    Pacifico("Pacifico"),
    DeftoneStylus("Deftone Stylus"),
    Blackchancery("Blackchancery"),
    EutemiaI("Eutemia I"),
    Scriptina("Scriptina"),
    Pecita("Pecita"),
    Brownbaglunch("Brownbaglunch"),
    Blowbrush("Blowbrush"),
    Paintypaint("Paintypaint"),
    Serpico("Serpico"),
    CevicheOne("Ceviche One"),
    Antsypants("Antsypants"),
    AirstreamNf("Airstream NF"),
    Anakronism("Anakronism"),
    BradleyGratis("Bradley Gratis"),
    GotischWeissUnz1a("Gotisch Weiss"),
    CaslonAntique("Caslon Antique"),
    AlmendraSc("Almendra SC"),
    NautilusPompilius("Nautilus Pompilius"),
    Molot("Molot"),
    Beograd("Beograd"),
    HighSummit("High Summit"),
    Lalytta("Lalytta");

    /**
     * The pack that lists this font.
     */
    override val pack: FontPack?
        get() = FontPack.values().firstOrNull { this in it.items }

    override val inApp: InApp?
        get() = pack?.inApp

    override fun isAvailable(): Boolean = App.purchaseManager.isInAppUnlocked(inApp)
}
