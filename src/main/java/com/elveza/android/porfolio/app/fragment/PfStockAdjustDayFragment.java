/*
 * Shows one stock's adjustments in a portfolio account. The arguments fill in the account, the
 * stock code and name, and the title, and the model it makes loads by account and code.
 */
package com.elveza.android.porfolio.app.fragment;

import android.os.Bundle;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.porfolio.model.PfAdjustDayModel;

/** One stock's adjustments in a portfolio account, day by day ("uid", "zjzh", "code" and "name" arguments). */
public class PfStockAdjustDayFragment extends PfAdjustDayDetailBaseFragment<PfAdjustDayModel> {

    @Override
    protected void readArguments(Bundle bundle) {
        userId = bundle.getString("uid");
        accountId = bundle.getString("zjzh");
        extraParam1 = bundle.getString("code");
        extraParam2 = bundle.getString("name");
        titleStockName.setText(extraParam2);
        titleStockCode.setText(extraParam1);
    }

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        PfAdjustDayModel model = new PfAdjustDayModel(accountId, extraParam1, callback);
        // Registered with the page's model manager, which keeps it for the page.
        getModelManager().register(model);
        return model;
    }
}
