package com.elveza.service.invest;

import com.elveza.config.ThematicInvestmentConfig;

/** The address of the theme news service: the theme service's news method. */
final class InvestNewsUrl {

    private InvestNewsUrl() {
    }

    static String getUrl() {
        return ThematicInvestmentConfig.baseUrl.get() + "News/ThemeNews";
    }
}
