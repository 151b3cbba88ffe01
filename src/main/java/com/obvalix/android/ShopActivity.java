package com.obvalix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvalix.android.util.IabHelper;
import com.obvalix.android.util.IabResult;
import com.obvalix.android.util.Purchase;

/**
 * Sells the unlock-all product: shows its price and buys it through the store.
 */
public class ShopActivity extends AppCompatActivity implements IabHelper.OnIabSetupFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "ShopActivity";

    public IabHelper mHelper;
    TextView textPrice;
    TextView textResult;
    Button btnBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        textPrice = findViewById(R.id.shop_price);
        textPrice.setText(MainActivity.mPrice);
        textResult = findViewById(R.id.shop_result);
        btnBuy = findViewById(R.id.shop_buy);
        btnBuy.setEnabled(false);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mHelper.launchPurchaseFlow(ShopActivity.this, MPCE.PRODUCT_ID, MainActivity.RC_REQUEST, ShopActivity.this, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    textResult.setText("Another purchase is in progress.");
                }
            }
        });

        mHelper = new IabHelper(this, MPCE.LICENSE_KEY);
        mHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d(TAG, "Setup finished: " + result);
        if (result.isSuccess()) {
            btnBuy.setEnabled(true);
        } else {
            textResult.setText(result.getMessage());
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isFailure()) {
            textResult.setText(result.getMessage());
            return;
        }
        if (MPCE.PRODUCT_ID.equals(info.getSku())) {
            getSharedPreferences(MainActivity.MY_PREFS_NAME, MODE_PRIVATE).edit()
                    .putBoolean(MPCE.PRODUCT_ID, true).commit();
            MainActivity.isPurchased = true;
            textResult.setText("All maps unlocked successfully.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        super.onDestroy();
    }
}
