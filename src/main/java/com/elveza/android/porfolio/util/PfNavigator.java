/*
 * Routes the portfolio screens: detail and list pages through ModuleRouter, adjustment pages
 * through PfFrameActivity with a Bundle of "uid", "zjzh" and, for stocks, "code" and "name".
 * Creating a portfolio shows a name dialog, posts to "api/create" and, on success, opens the
 * user's created list. Each server call pairs its HttpRequest with an Answer, which waits on the
 * default EventBus for the NetworkErrors event with the matching requestId and hands it to its
 * listener on the main thread.
 */
package com.elveza.android.porfolio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.account.LoginActivity;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.porfolio.app.activity.PfFrameActivity;
import com.elveza.android.porfolio.app.fragment.CPfAdjustDetailFragment;
import com.elveza.android.porfolio.app.fragment.PfStockAdjustDayFragment;
import com.elveza.android.porfolio.app.fragment.RPfAdjustDetailFragment;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.JsonUtil;
import com.elveza.service.portfolio.bean.PfInfo;
import com.elveza.service.portfolio.manager.PortfolioService;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** Opens the portfolio screens, and creates a portfolio from the name that the user gives. */
public final class PfNavigator {

    private PfNavigator() {
    }

    public static void startLoginForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), requestCode);
    }

    /** Creates a simulated portfolio. */
    public static void startCreateUnverifiedPf(Activity activity) {
        // Flag "0" is sent as zuheflag for a simulated portfolio.
        showCreateDialog(activity, "0");
    }

    /** Creates a real portfolio, of the user whose real name is verified. */
    public static void startCreateVerifiedPf(Activity activity) {
        showCreateDialog(activity, "1");
    }

    /**
     * Asks for the name; an empty name is refused here, the server refuses a name that the user
     * already gave a portfolio. A created portfolio is shown in the list of the user's portfolios.
     */
    private static void showCreateDialog(final Activity activity, final String zuheflag) {
        final EditText nameView = new EditText(activity);
        nameView.setHint("请输入组合名称");
        // The title depends on the flag: "1" gives the real-portfolio title, and any other flag
        // gives the simulated one.
        new AlertDialog.Builder(activity)
                .setTitle("1".equals(zuheflag) ? "创建实盘组合" : "创建模拟组合")
                .setView(nameView)
                .setNegativeButton("取消", null)
                .setPositiveButton("创建", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so a name of only spaces counts as empty: the toast shows
                        // and no request is sent.
                        String name = nameView.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(activity, "组合名称不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Map<String, Object> fields = new HashMap<>();
                        // The uid is read from the signed-in account at click time; the hint view
                        // reaches these create methods only after openLoginDialog returned false.
                        fields.put("uid", AccountManager.AccountInfo.getUID());
                        fields.put("name", name);
                        fields.put("zuheflag", zuheflag);
                        // The Answer matches the reply by request id; on failure, the toast text
                        // comes from the server's error code and message.
                        new Answer(PortfolioService.getInstance().post("api/create", fields), new Answer.Listener() {
                            @Override
                            public void onAnswer(NetworkErrors event) {
                                if (!event.success) {
                                    Toast.makeText(activity, NetworkErrors.getErrorMessage(event.code, event.message), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(activity, "创建成功", Toast.LENGTH_SHORT).show();
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", AccountManager.AccountInfo.getUID());
                                // On success the user's created list opens for the signed-in uid.
                                ModuleRouter.open(activity, AppModuleConstants.PORTFOLIO, "userCreatePFList", bundle);
                            }
                        });
                    }
                }).show();
    }

    public static void open(Context context, String zuheflag, String zjzh, boolean isMatch) {
        // Picks the type: a contest portfolio is 2 whatever its flag; otherwise flag "1" gives 1
        // and anything else, null included, gives 0. E.g. ("1", zjzh, true) gives 2 and ("1",
        // zjzh, false) gives 1.
        open(context, isMatch ? 2 : "1".equals(zuheflag) ? 1 : 0, zjzh);
    }

    /** A portfolio of the type (0 simulated, 1 real, 2 in a contest), as the portfolio URLs open it. */
    public static void open(Context context, int type, String zjzh) {
        Bundle bundle = new Bundle();
        bundle.putInt("pf_type", type);
        bundle.putString("zjzh", zjzh);
        ModuleRouter.open(context, AppModuleConstants.PORTFOLIO, "detail", bundle);
    }

    public static void startPortfolioDetail(Activity activity, String zjzh) {
        // Always opens as type 0, simulated.
        open(activity, 0, zjzh);
    }

    /**
     * The adjustments of a portfolio: a contest portfolio's by the stages of its player's contest,
     * the others' by their account. The portfolio server tells the player.
     */
    public static void openDetail(final Context context, final int type, final String zjzh) {
        Map<String, Object> params = new HashMap<>();
        params.put("zjzh", zjzh);
        // One info request supplies the owner's user id and the name for the title before the
        // adjustments page opens; a failed request or a reply without data shows a toast and opens
        // nothing.
        new Answer(PortfolioService.getInstance().request("api/portfolio/info", params), new Answer.Listener() {
            @Override
            public void onAnswer(NetworkErrors event) {
                if (!event.success || event.data == null) {
                    Toast.makeText(context, NetworkErrors.getErrorMessage(event.code, event.message), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The data is cast to String and parsed as a PfInfo.
                PfInfo info = JsonUtil.fromJson((String) event.data, PfInfo.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", info.getUserid());
                bundle.putString("zjzh", zjzh);
                // Type 2 picks the contest adjustment fragment; any other value picks the account
                // one.
                if (type == 2) {
                    PfFrameActivity.start(context, CPfAdjustDetailFragment.class, info.getZhuheNameOrg() + " 调仓记录", bundle);
                } else {
                    PfFrameActivity.start(context, RPfAdjustDetailFragment.class, info.getZhuheNameOrg() + " 调仓记录", bundle);
                }
            }
        });
    }

    public static void openJumpUrl(Context context, String url) {
        // The context is not used; CustomURL handles the URL alone.
        CustomURL.handle(url);
    }

    /** A stock's adjustments in a contest portfolio's stage (its account zh). */
    public static void startCPfStockAdjust(Context context, String zh, String stockCode, String stockName) {
        // A contest stage passes no uid, so the bundle's "uid" is null.
        startStockAdjust(context, null, zh, stockCode, stockName);
    }

    public static void startRPfStockAdjust(Context context, String uid, String zjzh, String stockCode, String stockName) {
        startStockAdjust(context, uid, zjzh, stockCode, stockName);
    }

    private static void startStockAdjust(Context context, String uid, String zjzh, String stockCode, String stockName) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("zjzh", zjzh);
        bundle.putString("code", stockCode);
        bundle.putString("name", stockName);
        // Every stock adjustment page gets all four keys, whether their values are null or not.
        PfFrameActivity.start(context, PfStockAdjustDayFragment.class, "个股调仓", bundle);
    }

    /** The answer of one request of the portfolio server, handed to its listener once. */
    public static class Answer {

        interface Listener {
            void onAnswer(NetworkErrors event);
        }

        /**
         * Compared with every NetworkErrors event; events of other requests are ignored and leave
         * the Answer registered.
         */
        private final int requestId;
        private final Listener listener;

        Answer(HttpRequest request, Listener listener) {
            this.requestId = request.requestId;
            this.listener = listener;
            EventBus.getDefault().register(this);
        }

        public void onEventMainThread(NetworkErrors event) {
            if (event.requestId == requestId) {
                // Unregistering before calling the listener makes the answer one-shot, so a second
                // event with the same id is not delivered.
                EventBus.getDefault().unregister(this);
                listener.onAnswer(event);
            }
        }
    }
}
