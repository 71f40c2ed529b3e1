package com.elveza.android.porfolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.porfolio.R;
import com.elveza.android.urlbuild.AppModuleConstants;

/** The bar below the user's own list of portfolios: a button that opens the creation of a portfolio. */
public class PfFindOrCreateView extends LinearLayout {

    public PfFindOrCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pf_view_find_or_create, this, true);
        findViewById(R.id.tv_pf_create).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleRouter.open(getContext(), AppModuleConstants.PORTFOLIO, "createPF");
            }
        });
    }
}
