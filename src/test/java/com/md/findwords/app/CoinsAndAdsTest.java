/*
 * Robolectric tests of the coin dialog and the ad-removal dialog on the main screen. Purchases are
 * faked with BillingProcessor.setTestPurchase, and results are read from the coin counter, toasts
 * and the ad-hide preference. The tearDown method marks all five products unpaid again, so a
 * purchase made in one test does not carry into the next.
 */
package com.md.findwords.app;

import static com.md.findwords.app.Screens.click;
import static com.md.findwords.app.Screens.coins;
import static com.md.findwords.app.Screens.context;
import static com.md.findwords.app.Screens.launchMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsAndAdsTest {

    @After
    public void tearDown() {
        Screens.closeAll();
        for (String product : new String[]{"ad_free", "coins_300", "coins_1000", "coins_3000", "coins_7000"}) {
            BillingProcessor.setTestPurchase(product, false);
        }
    }

    private static DialogFragment openCoins(ActivityMain activity) {
        activity.findViewById(R.id.tv_total_score).performClick();
        // Both the coin dialog and the ad dialog are looked up under the tag "Main".
        return Screens.dialog(activity, "Main");
    }

    @Test
    public void rewardedVideoAddsThirtyCoinsThatEveryScreenShows() {
        ActivityMain activity = launchMain();
        DialogFragment dialog = openCoins(activity);
        assertTrue(dialog.getView().findViewById(R.id.tv_video_ad).isEnabled());

        // A rewarded video adds 30 coins. A freshly launched main screen also shows 30, so the
        // total is stored and not just displayed.
        click(dialog, R.id.ll_video_ad);
        assertEquals("30", coins(activity));
        assertEquals(context().getString(R.string.accrued_30_coins), ShadowToast.getTextOfLatestToast());
        assertEquals("30", coins(launchMain()));
    }

    @Test
    public void coinPacksAddCoinsOnlyWhenPaid() {
        ActivityMain activity = launchMain();
        DialogFragment dialog = openCoins(activity);

        // Without a test purchase the pack adds nothing, and the error toast appends the billing
        // error code, 3 here.
        click(dialog, R.id.ll_buy_300);
        assertEquals("0", coins(activity));
        assertEquals(context().getString(R.string.purchased_error) + " code: 3", ShadowToast.getTextOfLatestToast());

        BillingProcessor.setTestPurchase("coins_1000", true);
        click(dialog, R.id.ll_buy_1000);
        assertEquals("1000", coins(activity));
        assertEquals(context().getString(R.string.accrued_1000_coins), ShadowToast.getTextOfLatestToast());
        // The same pack can be bought again: a second click adds another 1000, taking the total
        // from 1000 to 2000.
        click(dialog, R.id.ll_buy_1000);
        assertEquals("2000", coins(activity));
    }

    private static DialogFragment openAds(ActivityMain activity) {
        Screens.drawerItem(activity, R.id.nav_ads);
        return Screens.dialog(activity, "Main");
    }

    @Test
    public void unpaidAdRemovalChangesNothing() {
        ActivityMain activity = launchMain();
        DialogFragment dialog = openAds(activity);
        // Without payment, the ad-hide setting stays false and dismissing the dialog does not
        // restart the main screen.
        click(dialog, R.id.ll_disable_ads);
        dialog.dismiss();
        Screens.idle(0);

        assertFalse(Utils.readPreferenceBoolean(context(), R.string.pref_key_ad_hide, false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidAdRemovalHidesAdsAndRestartsMainScreen() {
        BillingProcessor.setTestPurchase("ad_free", true);
        ActivityMain activity = launchMain();
        DialogFragment dialog = openAds(activity);
        // After payment the dialog shows ads_disable_ok, hides the price and saves ad-hide as
        // true. Dismissing the dialog then finishes the main screen so it restarts without ads.
        click(dialog, R.id.ll_disable_ads);

        assertEquals(context().getString(R.string.ads_disable_ok),
                ((TextView) dialog.getView().findViewById(R.id.tv_ads)).getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_price_ads).getVisibility());
        assertTrue(Utils.readPreferenceBoolean(context(), R.string.pref_key_ad_hide, false));

        dialog.dismiss();
        Screens.idle(0);
        assertTrue(activity.isFinishing());
        Screens.startNext(activity, ActivityMain.class);
    }
}
