package com.elveza.android.intent;

import android.content.Intent;
import android.net.Uri;

import com.elveza.android.util.AppContext;

/**
 * Intents of the app's screens that other modules hold: each is the screen's own dfcft link
 * (as {@code CustomURL} names it), to be viewed inside this app.
 */
public class IntentFactory {

    /** A portfolio's detail (pf_type 0). */
    public static Intent getPortfolioIntent(String portfolioId) {
        return portfolioDetail(portfolioId, 0);
    }

    /** A contest portfolio's detail (pf_type 2). */
    public static Intent getContestPortfolioIntent(String portfolioId) {
        return portfolioDetail(portfolioId, 2);
    }

    private static Intent portfolioDetail(String portfolioId, int type) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dfcft://zuhedetailnew?account=" + Uri.encode(portfolioId) + "&type=" + type));
        intent.setPackage(AppContext.getContext().getPackageName());
        return intent;
    }
}
