/*
 * Sells and unlocks one in-app product, "ad_free", through a BillingProcessor built in onCreate.
 * Once billing initializes, the dialog shows the unlocked state if the product is owned or the
 * preference is already set, and otherwise shows the store price. Tapping the disable row starts
 * the purchase, whose outcome comes back via onActivityResult and the IBillingHandler callbacks.
 * Both successful paths end in adHide, which records the unlock in a preference. onDestroy
 * releases billing and tells the main activity by local broadcast whether that preference was
 * newly turned on.
 */
package com.md.findwords.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Оплата на удаление рекламы
 */
public class DialogAds extends DialogFragment implements BillingProcessor.IBillingHandler {

    private static final String TAG = "myLog_DlgAds";

    private Context context;
    private TextView tvAds;
    private LinearLayout llDiasable;
    private TextView tvPrice;
    private BillingProcessor bp;
    /**
     * This flag becomes true only when adHide switches the ad-hide preference from false to true
     * during this dialog's life, and onDestroy sends it.
     */
    private boolean needRestart;

    public static DialogAds newInstance() {
        return new DialogAds();
    }

    public DialogAds() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        String pubKey = "YOUR_LICENSE_KEY";
        bp = new BillingProcessor(context, pubKey, this);
        bp.initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ads, null);

        ImageButton ibClose = view.findViewById(R.id.ib_close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        llDiasable = view.findViewById(R.id.ll_disable_ads);
        tvAds = view.findViewById(R.id.tv_ads);
        tvPrice = view.findViewById(R.id.tv_price_ads);

        llDiasable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the product is already bought, the dialog just shows the unlocked state.
                // Otherwise the purchase flow opens from the host activity, and its result returns
                // through onActivityResult and onProductPurchased.
                if (bp.isPurchased("ad_free")) adHide();
                else bp.purchase(getActivity(), "ad_free");
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor consumes results from the purchase flow it started, and any other request
        // falls through to default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (bp != null) bp.release();

        // The action and "DO" value address the main activity's receiver. needRestart tells it
        // whether the ad-free flag was just switched on.
        Intent intent = new Intent("md.findwords.action.activitymain");
        intent.putExtra("DO", "md_findwords_main_dismiss_dialog_ads");
        intent.putExtra("needRestart", needRestart);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        super.onDestroy();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        adHide();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // 1 - user canceled, 7 - item already owned
        if (errorCode != 1 && errorCode != 7)
            Toast.makeText(context, getText(R.string.purchased_error) + " code: " + errorCode, Toast.LENGTH_LONG).show();

        // An already-owned product is treated like a completed purchase, so the unlocked state
        // appears without a new charge.
        if (errorCode == 7) adHide();
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized");

        // The local preference is checked as well, so an earlier unlock still shows even if the
        // processor does not report the purchase.
        boolean adHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);
        if (bp.isPurchased("ad_free") || adHide) {
            adHide();
        } else {
            ArrayList<String> productIds = new ArrayList<>();
            productIds.add("ad_free");
            List<SkuDetails> skuDetails = bp.getPurchaseListingDetails(productIds);
            // The price text changes only when the listing returns at least one entry; otherwise
            // tvPrice keeps its layout text.
            if (skuDetails != null && !skuDetails.isEmpty()) tvPrice.setText(skuDetails.get(0).priceText);
        }

    }

    /**
     * adHide makes the purchase row unclickable, replaces its text and hides the price. It writes
     * the preference only the first time, so repeated calls leave needRestart as the first call
     * set it.
     */
    private void adHide() {

        llDiasable.setClickable(false);
        tvAds.setText(context.getString(R.string.ads_disable_ok));
        tvPrice.setVisibility(View.GONE);

        boolean adHide = Utils.readPreferenceBoolean(context, R.string.pref_key_ad_hide, false);
        if (!adHide) {
            Utils.savePreferenceBoolean(context, R.string.pref_key_ad_hide, true);
            needRestart = true;
        }

    }

}
