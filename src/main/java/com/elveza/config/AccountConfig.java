/*
 * Declares the account and passport settings as ConfigurableItem fields: service and H5 addresses,
 * two passport config addresses, feature switches, Integer option types, and two items that hold a
 * pending avatar change. Each define() sets a display name and a default. Only appPassport,
 * passportConfig1 and passportConfig2 also set a testConfig.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 账户与通行证相关的地址和开关。
 */
@ConfigDomain("账户配置")
public class AccountConfig {

    public static ConfigurableItem<String> appPassport = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "通行证接口地址";
            defaultConfig = "https://passport.quotes.example";
            // The test address uses plain http on a separate test host, while the default uses
            // https.
            testConfig = "http://passporttest.quotes.example";
        }
    };

    public static ConfigurableItem<String> mAccount = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "通行证H5地址";
            defaultConfig = "https://m.passport.quotes.example";
        }
    };

    /**
     * This item is paired with passportConfig2. Each has its own default and test address,
     * differing only in the host number.
     */
    public static ConfigurableItem<String> passportConfig1 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "通行证配置地址1";
            defaultConfig = "https://passportconfig1.quotes.example/api";
            testConfig = "http://passportconfigtest1.quotes.example/api";
        }
    };

    public static ConfigurableItem<String> passportConfig2 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "通行证配置地址2";
            defaultConfig = "https://passportconfig2.quotes.example/api";
            testConfig = "http://passportconfigtest2.quotes.example/api";
        }
    };

    /**
     * A Boolean that is off by default; its name says it selects the test passport config
     * addresses.
     */
    public static ConfigurableItem<Boolean> isPCAddressTest = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "通行证配置使用测试地址";
            defaultConfig = false;
        }
    };

    /**
     * Unlike the address items, this and modifiedAvatarTiggerTime hold state: a file path that is
     * empty by default, and a Long.
     */
    public static ConfigurableItem<String> modifiedAvatarPath = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "待上传头像路径";
            defaultConfig = "";
        }
    };

    public static ConfigurableItem<Long> modifiedAvatarTiggerTime = new ConfigurableItem<Long>() {
        @Override
        protected void define() {
            name = "头像修改时间";
            // The L suffix makes the default a Long, matching the item's type.
            defaultConfig = 0L;
        }
    };

    /**
     * bindTradeAccountForSociety, bindTradeAccount and bindAccount share one host and differ only
     * in the last path segment.
     */
    public static ConfigurableItem<String> bindTradeAccountForSociety = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "社区绑定交易账号地址";
            defaultConfig = "https://bindaccount.quotes.example/society";
        }
    };

    public static ConfigurableItem<String> bindTradeAccount = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "绑定交易帐号地址";
            defaultConfig = "https://bindaccount.quotes.example/trade";
        }
    };

    public static ConfigurableItem<String> bindAccount = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "绑定帐号地址";
            defaultConfig = "https://bindaccount.quotes.example/bind";
        }
    };

    public static ConfigurableItem<String> verifyCode = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "图片验证码地址";
            defaultConfig = "https://passport.quotes.example/verifycode";
        }
    };

    /**
     * This and openPassportActiveCodeLogin are login channel switches, and both default to on.
     */
    public static ConfigurableItem<Boolean> userResetSwitch = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "忘记密码通道开关";
            defaultConfig = true;
        }
    };

    public static ConfigurableItem<Boolean> openPassportActiveCodeLogin = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "短信登录通道开关";
            defaultConfig = true;
        }
    };

    /**
     * An option type, not a switch: an Integer that defaults to 0, like
     * changeNickNameOrIntroRealNameOptType.
     */
    public static ConfigurableItem<Integer> newUserRealNameTipOpt = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "新用户实名认证提示类型";
            defaultConfig = 0;
        }
    };

    /**
     * This and isShowBindMobile control entry points and both default to on.
     */
    public static ConfigurableItem<Boolean> isShowbindTradeAccount = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "首页绑定股票账户开关";
            defaultConfig = true;
        }
    };

    public static ConfigurableItem<Boolean> isShowBindMobile = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "绑定手机号入口开关";
            defaultConfig = true;
        }
    };

    /**
     * A full address on mAccount's default host rather than one built from mAccount, so changing
     * mAccount does not move this page.
     */
    public static ConfigurableItem<String> changePhone = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "更换手机号地址";
            defaultConfig = "https://m.passport.quotes.example/mobile/changephone";
        }
    };

    public static ConfigurableItem<Integer> changeNickNameOrIntroRealNameOptType = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "修改昵称或简介的实名认证方式";
            defaultConfig = 0;
        }
    };

    /**
     * The upload and fetch addresses share one host; avatarGet is the bare host, avatarUpdate a
     * path on it.
     */
    public static ConfigurableItem<String> avatarUpdate = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "头像上传地址";
            defaultConfig = "https://avator.quotes.example/qface/update";
        }
    };

    public static ConfigurableItem<String> avatarGet = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "头像地址";
            defaultConfig = "https://avator.quotes.example";
        }
    };

    public static ConfigurableItem<String> addV = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "加V认证地址";
            defaultConfig = "https://addv.quotes.example";
        }
    };
}
