/*
 * Shows a dialog where the player earns coins, either by watching a rewarded video ad (30 coins)
 * or by buying one of four in-app products (300, 1000, 3000 or 7000 coins). onCreate sets up the
 * ad and the billing processor, and onCreateView wires the buttons to them. The ad and billing
 * callbacks then add to the stored total through Utils and send a local broadcast to the screen
 * whose fragment tag ("Main" or "Game") opened the dialog, so it can redraw its coin count.
 * Product prices are filled in when billing finishes initializing, which writes into text views
 * created in onCreateView.
 */
package com.md.findwords.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class DialogGetCoins extends DialogFragment implements RewardedVideoAdListener, BillingProcessor.IBillingHandler {

    private static final String TAG = "myLog_DlgGetCoins";

    private Context context;
    private RewardedVideoAd rewardedVideoAd;
    private BillingProcessor bp;

    private TextView tvVideoAd, tvPrice300, tvPrice1000, tvPrice3000, tvPrice7000;
    private LinearLayout llVideoAd, llBuy300, llBuy1000, llBuy3000, llBuy7000;
    /**
     * videoRewarded records whether the current video earned its reward, so the closing toast
     * appears only then; isGetDetails keeps the price lookup to a single run.
     */
    private boolean videoRewarded, isGetDetails;

    public static DialogGetCoins newInstance() {
        return new DialogGetCoins();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here because the ad and billing callbacks use it to read and write
        // the score and to show toasts.
        context = getContext();

        MobileAds.initialize(context, getString(R.string.ads_app_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // The first ad is requested at creation so that one may already be loaded when the player
        // taps the video button.
        loadRewardedVideoAd();

        bp = new BillingProcessor(context,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                this);
        // Billing reports back through onBillingInitialized on success or onBillingError on
        // failure.
        bp.initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters aren't applied against
        // a container.
        View view = inflater.inflate(R.layout.dialog_get_coins, null);

        ImageButton btnClose = view.findViewById(R.id.ib_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvVideoAd = view.findViewById(R.id.tv_video_ad);
        llVideoAd = view.findViewById(R.id.ll_video_ad);
        llVideoAd.setOnClickListener(onBtnVideoClickListener);

        tvPrice300 = view.findViewById(R.id.tv_price_300);
        tvPrice1000 = view.findViewById(R.id.tv_price_1000);
        tvPrice3000 = view.findViewById(R.id.tv_price_3000);
        tvPrice7000 = view.findViewById(R.id.tv_price_7000);

        llBuy300 = view.findViewById(R.id.ll_buy_300);
        llBuy1000 = view.findViewById(R.id.ll_buy_1000);
        llBuy3000 = view.findViewById(R.id.ll_buy_3000);
        llBuy7000 = view.findViewById(R.id.ll_buy_7000);

        llBuy300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coin packs are meant to be bought repeatedly, so a still-owned earlier purchase
                // of this product is consumed first, letting the new purchase go through.
                if (bp.isPurchased("coins_300")) {
                    bp.consumePurchase("coins_300");
                }
                bp.purchase(getActivity(), "coins_300");
            }
        });
        llBuy1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bp.isPurchased("coins_1000")) {
                    bp.consumePurchase("coins_1000");
                }
                bp.purchase(getActivity(), "coins_1000");
            }
        });
        llBuy3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bp.isPurchased("coins_3000")) {
                    bp.consumePurchase("coins_3000");
                }
                bp.purchase(getActivity(), "coins_3000");
            }
        });
        llBuy7000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bp.isPurchased("coins_7000")) {
                    bp.consumePurchase("coins_7000");
                }
                bp.purchase(getActivity(), "coins_7000");
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor returns true when the result belongs to its purchase flow; any
        // other result goes to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releasing billing and detaching the ad listener keep callbacks from reaching this
        // fragment after it is destroyed.
        if (bp != null) bp.release();
        if (rewardedVideoAd != null) rewardedVideoAd.setRewardedVideoAdListener(null);

        // Notify the screen that opened the dialog (identified by the fragment tag)
        Intent intent;
        // The tag given when the dialog was shown picks the receiving screen; any tag other than
        // "Main" or "Game" sends nothing.
        switch (getTag()) {
            case "Main":
                intent = new Intent("md.findwords.action.activitymain");
                intent.putExtra("DO", "md_findwords_main_dismiss_dialog_coins");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            case "Game":
                intent = new Intent("md.findwords.intent.action.activitygame");
                intent.putExtra("DO", "md_words5_game_dismiss_coins");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
        }
        super.onDestroy();
    }

    View.OnClickListener onBtnVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tap is ignored until an ad has finished loading.
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            }
        }
    };

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Set before crediting, so onRewardedVideoAdClosed can tell a completed, rewarded view
        // from one the player abandoned.
        videoRewarded = true;

        // The reward is added to the stored total, e.g. a total of 120 becomes 150, and then the
        // opening screen is told to redisplay its coins.
        int score = Utils.getTotalScore(context);
        score += 30;
        Utils.updateTotalScore(context, score);

        Intent intent;
        switch (getTag()) {
            case "Main":
                intent = new Intent("md.findwords.action.activitymain");
                intent.putExtra("DO", "md_findwords_main_display_coins");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            case "Game":
                intent = new Intent("md.findwords.intent.action.activitygame");
                intent.putExtra("DO", "md_words5_game_display_coins");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Each ad can be shown only once, so a new one is requested as soon as the last one
        // closes.
        loadRewardedVideoAd();
        if (videoRewarded) {
            Toast.makeText(context, getText(R.string.accrued_30_coins), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The video option turns active only once an ad is ready; onRewardedVideoStarted turns it
        // off again.
        tvVideoAd.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
        // Clearing the flag at the start of each video stops a reward from an earlier video from
        // triggering a toast for this one.
        tvVideoAd.setEnabled(false);
        videoRewarded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // col is the number of coins to grant; e.g. "coins_1000" sets it to 1000, while an unknown
        // product id leaves it at 0.
        int col = 0;
        switch (productId) {
            case "coins_300":
                col = 300;
                Toast.makeText(context, getText(R.string.accrued_300_coins), Toast.LENGTH_LONG).show();
                break;
            case "coins_1000":
                col = 1000;
                Toast.makeText(context, getText(R.string.accrued_1000_coins), Toast.LENGTH_LONG).show();
                break;
            case "coins_3000":
                col = 3000;
                Toast.makeText(context, getText(R.string.accrued_3000_coins), Toast.LENGTH_LONG).show();
                break;
            case "coins_7000":
                col = 7000;
                Toast.makeText(context, getText(R.string.accrued_7000_coins), Toast.LENGTH_LONG).show();
                break;
        }

        // With col still 0 (an unrecognized product), the score stays as it is and no broadcast
        // goes out.
        if (col > 0) {
            int score = Utils.getTotalScore(context);
            score += col;
            Utils.updateTotalScore(context, score);

            Intent intent;
            switch (getTag()) {
                case "Main":
                    intent = new Intent("md.findwords.action.activitymain");
                    intent.putExtra("DO", "md_findwords_main_display_coins");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
                case "Game":
                    intent = new Intent("md.findwords.intent.action.activitygame");
                    intent.putExtra("DO", "md_words5_game_display_coins");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    break;
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // 1: purchase canceled by the user
        if (errorCode != 1) {
            Toast.makeText(context, getText(R.string.purchased_error) + " code: " + errorCode, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingInitialized() {
        // The flag makes sure prices are looked up and written only the first time billing reports
        // itself initialized.
        if (!isGetDetails) {
            ArrayList<String> productId = new ArrayList<>();
            productId.add("coins_300");
            productId.add("coins_1000");
            productId.add("coins_3000");
            productId.add("coins_7000");
            // The library can return null here, in which case the price labels keep their layout
            // text.
            List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(productId);
            if (skuDetails != null) {
                for (SkuDetails s : skuDetails) {
                    // Matching by product id lets the details arrive in any order; each one fills
                    // the price label for its pack.
                    switch (s.productId) {
                        case "coins_300":
                            tvPrice300.setText(s.priceText);
                            break;
                        case "coins_1000":
                            tvPrice1000.setText(s.priceText);
                            break;
                        case "coins_3000":
                            tvPrice3000.setText(s.priceText);
                            break;
                        case "coins_7000":
                            tvPrice7000.setText(s.priceText);
                            break;
                    }
                }
            }
            // Set even when no details came back, so a later initialization callback does not
            // repeat the lookup.
            isGetDetails = true;
        }
    }
}
