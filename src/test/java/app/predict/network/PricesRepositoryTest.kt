/*
 * Runs the prices flow against a local PricesServer. Its base URL is set as a system property
 * before the tests and cleared after them. The WorldEdition shadow makes CollageConfig report
 * WORLD, and instrumentedPackages lets Robolectric shadow that class in app.log. The test sees the
 * start request refused, gives the device an id, and refreshes. It then checks that the stored
 * split, price id and meta decide which SKU each BillingSkus set selects.
 */
package app.predict.network

import android.provider.Settings
import com.lordevio.core.data.predict.entity.Prices
import com.lordevio.core.data.predict.entity.PricesPro
import app.log.CollageConfig
import app.log.CollageConfig.EditorMode
import com.lordevio.ui.App
import com.lordevio.ui.base.billing.BillingSkus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import server.prices.PricesServer
import server.prices.PricesServer.Split

/** Prices are fetched in the world edition only: these tests run the app as that edition. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PricesRepositoryTest.WorldEdition::class], instrumentedPackages = ["app.log"])
class PricesRepositoryTest {

    /**
     * Robolectric puts this method in place of CollageConfig.currentMode for every test in the
     * class.
     */
    @Implements(CollageConfig::class)
    class WorldEdition {
        @Implementation
        fun currentMode() = EditorMode.WORLD
    }

    private val preferences get() = App.getPricesRepository().preferences

    @Test
    fun startStoresTheDevicesSplitAndPurchasesUseItsSkus() {
        // At start the device has no id yet: the server refuses, nothing is stored, meta is still due.
        Device.waitFor(30) { server.answers.isNotEmpty() }
        // The first answer the server recorded carries code 400.
        assertEquals(400, server.answers[0]["code"].asInt)
        assertNull(preferences.pricesSplitId)
        assertTrue(preferences.needMeta)
        // With no split stored, the monthly set selects its default SKU.
        assertEquals("lordevio_pro_subscription_1month", BillingSkus.monthlySubs.selectSku())

        // Gives the device an id and asks again; the wait ends once a split id has been stored in
        // preferences.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        App.getPricesRepository().refreshPrices()
        Device.waitFor(30) { preferences.pricesSplitId != null }
        // splitFor gives the split the server assigned to this id, so the expectations hold
        // whichever of the two splits it picked.
        val split = server.splitFor("a1b2c3d4e5f60718")
        assertEquals(split.id, App.getPricesRepository().splitId)
        assertEquals(split.priceId, App.priceInfo().priceId)
        assertFalse(preferences.needMeta)
        val meta = server.meta.getValue("a1b2c3d4e5f60718")
        // The meta sent for the id carries the app's package name.
        assertEquals(RuntimeEnvironment.getApplication().packageName, meta["package"]?.asString)
        assertEquals(split.month, BillingSkus.monthlySubs.selectSku())
        assertEquals(split.year, BillingSkus.yearlySubs.selectSku())
        assertEquals(split.forever, BillingSkus.defaultPro.selectSku())

        // A predicted SKU that is not one of the set's is not used.
        preferences.prices = Prices(PricesPro("other_month", "other_year", "other_forever"), "prices_3")
        assertEquals("lordevio_pro_subscription_1month", BillingSkus.monthlySubs.selectSku())
    }

    companion object {
        /**
         * One server serves the whole class; each of its two splits ties a split id and a price id
         * to month, year and forever SKUs.
         */
        private val server = PricesServer("YOUR_APP_ID", listOf(
                Split("split_a", "prices_1", "lordevio_pro_set1_month", "lordevio_pro_set1_year", "lordevio_pro_set1_forever"),
                Split("split_b", "prices_2", "lordevio_pro_set2_month", "lordevio_pro_set2_year", "lordevio_pro_set2_forever")))

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
            // The property must be set before the app reads the base URL for the prices requests.
            System.setProperty(PredictNetwork.BASE_URL_PROPERTY, server.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            // The property is JVM-wide, so it is cleared before stopping to keep later test
            // classes from reading it.
            System.clearProperty(PredictNetwork.BASE_URL_PROPERTY)
            server.stop()
        }
    }
}
