/*
 * Drives a landscape buy/sell order panel for one stock. It reads the stock code, market and the
 * latest, limit-up and limit-down prices from the fragment arguments, lets the user enter price
 * and amount through buttons or a custom keyboard, and submits the order through
 * TradeOrderPresenter. Price and amount stepping, ratio fills and range checks go to
 * LandTradePresenter, which writes back through fillPrice, fillAmount and updateAmount. A positive
 * price starts an available-amount query whose reply starts an available-assets query, and these
 * replies and order results are queued as numbered messages to a main-looper Handler that updates
 * views and shows dialogs. An AccountState recomputed on each resume or account change decides
 * whether the form is enabled or replaced by login and account-opening prompts, and a local
 * broadcast listened to between onResume and onPause turns a session timeout into a re-login
 * dialog.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.StockTradePanel;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.presenter.TradeOrderPresenter;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import skin.lib.SkinManager;

/**
 * Abstract base that subclasses finish through initViews, initData, getKeyboardKeyId,
 * createPresenter and formatHint. It implements the TradeView and InputTipsView callbacks used by
 * the presenters, the StockInputListener used by the hosting panel and the keyboard-state callback
 * of EditTextWithDel. Presenter results reach the views only through messageHandler.
 */
public abstract class LandTradeThunderSellBuyBaseFragment extends TradeBaseFragment
  implements View.OnClickListener, StockInputListener, TradeView, InputTipsView, EditTextWithDel.KeyBoardStateCallback
{
  /**
   * Input-side presenter for stepping, range checks and ratio fills. It must exist before
   * onCreateView, because writing the latest price there fires the price watcher, which calls it.
   */
  protected LandTradePresenter presenter;
  /**
   * Order-side presenter that queries available amount and assets and submits orders. onCreate
   * sets its entrust type only when initPresenter has created it.
   */
  protected TradeOrderPresenter orderPresenter;
  protected Button payAllButton;
  protected Button pay12Button;
  protected Button pay13Button;
  protected Button pay14Button;
  private Button closeButton;
  private LinearLayout keyboardContainer;
  private TextView limitUpText;
  private TextView limitDownText;
  private LinearLayout positionLayout;
  private TextView tipsText;
  private LinearLayout accountLayout;
  private TextView noAccountTitle;
  protected TradePopupAccountViewV3 accountView;
  private TextView accountPrefixText;
  private LinearLayout assetsAmountLayout;
  private TextView availableAssetsText;
  protected EditTextWithDel priceEdit;
  protected EditTextWithDel amountEdit;
  private TextView availableAmountText;
  /**
   * Kept so that a second timeout dismisses the first dialog before showing a new one.
   */
  private TradeLogoutDialogFragment logoutDialog;
  protected ImageButton priceMinusButton;
  protected ImageButton pricePlusButton;
  protected ImageButton amountMinusButton;
  protected ImageButton amountPlusButton;
  private Button cancelButton;
  protected Button buyButton;
  protected String stockCode;
  protected String stockName;
  protected String stockMarket;
  /**
   * Set by the host through setCloseListener. Every close path checks it for null, so without a
   * host the panel stays open.
   */
  private StockTradePanel.CloseListener selectionCallback;
  /**
   * Count of digits after the point in the last parsed price, passed to price stepping. It stays 0
   * until calculateDecimal accepts a price; for example "12.345" gives 3.
   */
  private int decimalDigits;
  /**
   * Held in a field so that onDestroy can dismiss the popup shown for the fund-permission failure.
   */
  private NoticePopup noticePopup;
  /**
   * Starts as Normal, so watchers that fire before the first refresh may still query.
   * updateAccountState replaces it on every refresh.
   */
  private AccountState accountState = AccountState.Normal;
  /**
   * The raw argument strings may be null or TradeRule.PRICE_UNKNOWN. The code compares them
   * against PRICE_UNKNOWN before writing them into the price field.
   */
  private String latestPrice;
  private String limitUpPrice;
  private String limitDownPrice;
  // Handles the key codes sent by the custom keyboard's left keys
  private Handler keyboardHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      switch (message.what)
      {
      // Both codes submit from the current field texts and then hide the custom keyboard.
      case -28:
      case -27:
        LandTradeThunderSellBuyBaseFragment.this.submitEntrust();
        KeyboardManager.getInstance().hideKeyboard();
        break;
      // Only the focused field is stepped, and if neither field has focus nothing happens. Price
      // steps also pass decimalDigits, so the step follows the precision of the last parsed price.
      case -23:
        if (LandTradeThunderSellBuyBaseFragment.this.priceEdit.hasFocus())
        {
          LandTradeThunderSellBuyBaseFragment.this.presenter.decreasePrice(LandTradeThunderSellBuyBaseFragment.this.priceEdit.getRealText().toString().trim(), LandTradeThunderSellBuyBaseFragment.this.decimalDigits);
        }
        if (LandTradeThunderSellBuyBaseFragment.this.amountEdit.hasFocus())
        {
          LandTradeThunderSellBuyBaseFragment.this.presenter.decreaseAmount(LandTradeThunderSellBuyBaseFragment.this.amountEdit.getRealText().toString().trim());
        }
        break;
      case -22:
        if (LandTradeThunderSellBuyBaseFragment.this.priceEdit.hasFocus())
        {
          LandTradeThunderSellBuyBaseFragment.this.presenter.increasePrice(LandTradeThunderSellBuyBaseFragment.this.priceEdit.getRealText().toString().trim(), LandTradeThunderSellBuyBaseFragment.this.decimalDigits);
        }
        if (LandTradeThunderSellBuyBaseFragment.this.amountEdit.hasFocus())
        {
          LandTradeThunderSellBuyBaseFragment.this.presenter.increaseAmount(LandTradeThunderSellBuyBaseFragment.this.amountEdit.getRealText().toString().trim());
        }
        break;
      // Codes -12 to -9 pass ratios 4 down to 1, the same values the 1_4, 1_3, 1_2 and pay-all
      // buttons pass in onClick.
      case -12:
        LandTradeThunderSellBuyBaseFragment.this.presenter.fillAmountByRatio(4);
        break;
      case -11:
        LandTradeThunderSellBuyBaseFragment.this.presenter.fillAmountByRatio(3);
        break;
      case -10:
        LandTradeThunderSellBuyBaseFragment.this.presenter.fillAmountByRatio(2);
        break;
      case -9:
        LandTradeThunderSellBuyBaseFragment.this.presenter.fillAmountByRatio(1);
        break;
      // This code only hides the keyboard and leaves both fields as they are.
      case -8:
        KeyboardManager.getInstance().hideKeyboard();
        break;
      default:
        break;
      }
    }
  };
  /**
   * Both maps are keyed by view id and read by getLabel and getHint2 for log events, and a missing
   * id yields an empty string. This class never fills either map.
   */
  protected Map<Integer, String> labelMap;
  protected Map<Integer, String> hintMap;
  /**
   * Runs on the main looper, so whatever thread calls a presenter callback, the view changes
   * happen here. sendUiMessage is the only producer in this class, with codes 1 to 7.
   */
  private Handler messageHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      switch (message.what)
      {
      default:
        return;
      // Code 1 carries the available amount. Null or an empty string clears the text; otherwise
      // the subclass's formatHint builds it, and any exception is only printed.
      case 1:
        try
        {
          if ((message.obj == null) || (message.obj.equals("")))
          {
            LandTradeThunderSellBuyBaseFragment.this.availableAmountText.setText("");
            return;
          }
          LandTradeThunderSellBuyBaseFragment.this.availableAmountText.setText(LandTradeThunderSellBuyBaseFragment.this.formatHint((String)message.obj));
          return;
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
          return;
        }
      // Code 2 is a successful order. An empty message shows nothing.
      case 2:
        if ((message.obj != null) && (!message.obj.equals("")))
        {
          LandTradeThunderSellBuyBaseFragment.this.showResultDialog((String)message.obj);
          return;
        }
        break;
      // Code 3 is a failed order. A failure whose text contains the fixed phrase checked here
      // shows a notice popup, unless orderPresenter says to skip it; every other non-empty failure
      // goes to a toast dialog.
      case 3:
        if ((message.obj != null) && (!message.obj.equals("")))
        {
          if ((message.obj.toString().contains("未开通分级基金合格投资者权限")) && (!LandTradeThunderSellBuyBaseFragment.this.orderPresenter.shouldSkipFundNotice()))
          {
            NoticEntity notice = new NoticEntity();
            notice.setTitle("温馨提示");
            notice.setShowType(0);
            // The popup content comes from a string resource filled with a path that
            // TradeRequestHelper extends with user query parameters.
            notice.setContent(LandTradeThunderSellBuyBaseFragment.this.getContext().getResources().getString(R.string.trade_fjjj_link, new Object[] { TradeRequestHelper.appendUserQuery("/StructuredFund/Index_App") }));
            notice.setBtnText("确定");
            LandTradeThunderSellBuyBaseFragment.this.noticePopup = new NoticePopup(LandTradeThunderSellBuyBaseFragment.this.getContext(), notice);
            LandTradeThunderSellBuyBaseFragment.this.noticePopup.show();
            return;
          }
          LandTradeThunderSellBuyBaseFragment.this.showToastDialog((String)message.obj);
          return;
        }
        break;
      // Code 4 is queued by onLoginTimeout.
      case 4:
        LandTradeThunderSellBuyBaseFragment.this.showLoginTimeoutDialog();
        return;
      // Code 5 carries the available assets, which are inserted into a format resource. A null
      // value leaves the text unchanged.
      case 5:
        if (message.obj != null)
        {
          LandTradeThunderSellBuyBaseFragment.this.availableAssetsText.setText(LandTradeThunderSellBuyBaseFragment.this.mActivity.getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat, new Object[] { message.obj }));
          return;
        }
        break;
      // Code 6 means the assets query failed, and only the assets text is cleared.
      case 6:
        LandTradeThunderSellBuyBaseFragment.this.availableAssetsText.setText("");
        return;
      // Code 7 means the amount query failed. Both texts are cleared, because the assets query is
      // started only after an amount reply.
      case 7:
        LandTradeThunderSellBuyBaseFragment.this.availableAmountText.setText("");
        LandTradeThunderSellBuyBaseFragment.this.availableAssetsText.setText("");
        return;
      }
    }
  };
  /**
   * Registered only between onResume and onPause, so a timeout broadcast that arrives while the
   * panel is paused is not seen here.
   */
  private BroadcastReceiver loginOutReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      LandTradeThunderSellBuyBaseFragment.this.onLoginTimeout();
    }
  };

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_thunder_sell_buy_land;
  }

  /**
   * The order matters. Arguments are parsed first so the stock fields and decimalDigits exist,
   * then the presenters are created, then the subclass hooks run. All of this happens before
   * onCreateView, whose price setText depends on presenter.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    parseArguments();
    initPresenter();
    if (this.orderPresenter != null)
    {
      this.orderPresenter.setEntrustType(EntrustTypeDialog.EntrustTypeDict.xjwt);
    }
    initViews();
    initData();
  }

  /**
   * Each part is null-checked so that teardown still works if the presenter, account view or popup
   * was never created.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.presenter != null)
    {
      this.presenter.release();
    }
    if (this.accountView != null)
    {
      this.accountView.dismissPopup();
      this.accountView.release();
    }
    if (this.noticePopup != null)
    {
      this.noticePopup.dismiss();
    }
  }

  abstract void initViews();

  abstract void initData();

  /**
   * Without arguments every stock field stays null and decimalDigits stays 0. Only the latest
   * price sets the decimal count; the limit prices do not change it.
   */
  private void parseArguments()
  {
    Bundle arguments = getArguments();
    if (arguments != null)
    {
      this.stockCode = arguments.getString("stock_code");
      this.stockName = arguments.getString("stock_name");
      this.stockMarket = arguments.getString("stock_market");
      this.latestPrice = arguments.getString("KEY_STOCK_LATEST_PRICE");
      calculateDecimal(this.latestPrice);
      this.limitUpPrice = arguments.getString("KEY_STOCK_LIMIT_UP_PRICE");
      this.limitDownPrice = arguments.getString("KEY_STOCK_LIMIT_DOWN_PRICE");
      StringBuilder logBuilder = new StringBuilder().append("parseIntent:").append(this.stockCode).append(">>>").append(this.stockName).append(">>>").append(this.stockMarket).append(">>>").append(this.latestPrice).append(">>>").append(this.limitUpPrice).append(">>>").append(this.limitDownPrice).append(">>>");
      Logger.info(this.TAG, logBuilder.toString());
    }
  }

  /**
   * The pattern accepts digits with at most one dot. "12.345" gives 6-2-1=3, "10" and "12." give
   * 0, and "-1.5", "abc" or "null" fail the match and keep the previous value.
   */
  private void calculateDecimal(String price)
  {
    if ((!TextUtils.isEmpty(price)) && (Pattern.compile("[0-9]*(\\.?)[0-9]*").matcher(price).matches()))
    {
      this.decimalDigits = (price.lastIndexOf('.') < 0 ? 0 : (price.length() - price.lastIndexOf('.') - 1));
      Logger.info(this.TAG, "caculateDecimal mDec=" + this.decimalDigits);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // super.onCreateView runs first because every lookup below reads mRootView. Its return value
    // is dropped in favour of mRootView.
    super.onCreateView(inflater, container, savedInstanceState);
    this.closeButton = ((Button)this.mRootView.findViewById(R.id.close));
    this.accountView = ((TradePopupAccountViewV3)this.mRootView.findViewById(R.id.account));
    // The account popup shows and hides progress through this fragment, and an account switch
    // reruns refreshAccountState.
    this.accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener()
    {
      @Override
      public void onShowProgress(int messageId)
      {
        LandTradeThunderSellBuyBaseFragment.this.showProgressDialog(messageId);
      }

      @Override
      public void onHideProgress()
      {
        LandTradeThunderSellBuyBaseFragment.this.hideProgressDialog();
      }

      @Override
      public void onAccountChanged()
      {
        LandTradeThunderSellBuyBaseFragment.this.refreshAccountState();
      }
    });
    // The popup lists users from the cached data that UserInfo provides for it.
    this.accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource()
    {
      @Override
      public ArrayList<? extends User> getUsers()
      {
        return UserInfo.getInstance().fetchCacheDataForPopWin();
      }
    });
    this.accountView.setAvaterImageVisible(false);
    this.accountView.initView();
    // The popup's bottom button is labelled cancel and only dismisses the popup.
    this.accountView.setBottomButton(this.mActivity.getResources().getString(R.string.cancel), new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        LandTradeThunderSellBuyBaseFragment.this.accountView.dismissPopup();
      }
    });
    this.accountView.setHideDeleteView(true);
    this.keyboardContainer = ((LinearLayout)this.mRootView.findViewById(R.id.keyboard_container));
    this.priceEdit = ((EditTextWithDel)this.mRootView.findViewById(R.id.buy_sell_price));
    // Both edit fields share keyboardContainer, and each is tagged with the root view's parent
    // under tag_kd_nocover_view.
    this.priceEdit.setupKeyboardViewContainer(this.keyboardContainer);
    this.priceEdit.setTag(R.id.tag_kd_nocover_view, (View)this.mRootView.getParent());
    this.priceEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        // Queries only when the field is not focused, meaning the text was set from code (latest
        // price, limit tap, presenter fill or selected price) rather than typed. Typed prices are
        // queried once, when focus is lost, and NoAccount skips the query in both cases.
        if ((!LandTradeThunderSellBuyBaseFragment.this.priceEdit.isFocused()) && (LandTradeThunderSellBuyBaseFragment.this.accountState == LandTradeThunderSellBuyBaseFragment.AccountState.Normal))
        {
          LandTradeThunderSellBuyBaseFragment.this.requestAvailableAmount(false);
        }
        // The range check runs on every change, including the empty text that
        // setInputEnabled(false) writes.
        LandTradeThunderSellBuyBaseFragment.this.presenter.checkPriceRange(editable.toString(), LandTradeThunderSellBuyBaseFragment.this.limitUpPrice, LandTradeThunderSellBuyBaseFragment.this.limitDownPrice);
        LandTradeThunderSellBuyBaseFragment.this.updateKeyboardEnableKeys(LandTradeThunderSellBuyBaseFragment.this.priceEdit);
      }
    });
    this.priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        // Losing focus queries the available amount in Normal state, and gaining focus logs the
        // subclass hint for this field.
        if (!hasFocus)
        {
          if (LandTradeThunderSellBuyBaseFragment.this.accountState == LandTradeThunderSellBuyBaseFragment.AccountState.Normal)
          {
            LandTradeThunderSellBuyBaseFragment.this.requestAvailableAmount(false);
          }
          return;
        }
        EMLogEvent.w(LandTradeThunderSellBuyBaseFragment.this.mActivity, LandTradeThunderSellBuyBaseFragment.this.getHint2(view.getId()));
      }
    });
    // Writing the latest price fires the watcher above. With Normal state and an unfocused field,
    // this already starts an available-amount query.
    if (!TradeRule.PRICE_UNKNOWN.equals(this.latestPrice))
    {
      this.priceEdit.setText(this.latestPrice);
    }
    // Key codes from the keyboard's left keys go to keyboardHandler for both fields.
    this.priceEdit.setLeftKeyHandler(this.keyboardHandler);
    this.amountEdit = ((EditTextWithDel)this.mRootView.findViewById(R.id.buy_sell_amount));
    this.amountEdit.setupKeyboardViewContainer(this.keyboardContainer);
    this.amountEdit.setLeftKeyHandler(this.keyboardHandler);
    this.amountEdit.setTag(R.id.tag_kd_nocover_view, (View)this.mRootView.getParent());
    this.amountEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        LandTradeThunderSellBuyBaseFragment.this.updateKeyboardEnableKeys(LandTradeThunderSellBuyBaseFragment.this.amountEdit);
        LandTradeThunderSellBuyBaseFragment.this.presenter.onAmountInput(editable.toString());
      }
    });
    this.amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          EMLogEvent.w(LandTradeThunderSellBuyBaseFragment.this.mActivity, LandTradeThunderSellBuyBaseFragment.this.getHint2(view.getId()));
        }
      }
    });
    this.limitDownText = ((TextView)this.mRootView.findViewById(R.id.limit_down));
    this.limitUpText = ((TextView)this.mRootView.findViewById(R.id.limit_up));
    // HK markets hide both limit labels. Elsewhere each label is hidden only when its price is a
    // zero value, and a shown label becomes clickable.
    if ((this.stockMarket != null) && (this.stockMarket.startsWith("HK")))
    {
      this.limitDownText.setVisibility(View.INVISIBLE);
      this.limitUpText.setVisibility(View.INVISIBLE);
    }
    else
    {
      if (TradeRule.isZeroValue(this.limitDownPrice))
      {
        this.limitDownText.setVisibility(View.INVISIBLE);
      }
      else
      {
        // Two skin colours are converted to HTML colour strings and inserted with the price into
        // the format resource before Html.fromHtml renders it.
        Spanned limitDownSpanned = Html.fromHtml(this.mActivity.getResources().getString(R.string.trade_thunder_sell_buy_limit_down_fromat, new Object[] { AccountCipher.toHtmlColor(this.mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))), AccountCipher.toHtmlColor(this.mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_19_1))), this.limitDownPrice }));
        this.limitDownText.setText(limitDownSpanned);
        this.limitDownText.setOnClickListener(this);
      }
      if (TradeRule.isZeroValue(this.limitUpPrice))
      {
        this.limitUpText.setVisibility(View.INVISIBLE);
      }
      else
      {
        Spanned limitUpSpanned = Html.fromHtml(this.mActivity.getResources().getString(R.string.trade_thunder_sell_buy_limit_up_fromat, new Object[] { AccountCipher.toHtmlColor(this.mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))), AccountCipher.toHtmlColor(this.mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))), this.limitUpPrice }));
        this.limitUpText.setText(limitUpSpanned);
        this.limitUpText.setOnClickListener(this);
      }
    }
    this.availableAmountText = ((TextView)this.mRootView.findViewById(R.id.available_amount));
    this.priceMinusButton = ((ImageButton)this.mRootView.findViewById(R.id.button_price_minus));
    this.pricePlusButton = ((ImageButton)this.mRootView.findViewById(R.id.button_price_plus));
    this.amountMinusButton = ((ImageButton)this.mRootView.findViewById(R.id.button_amount_minus));
    this.amountPlusButton = ((ImageButton)this.mRootView.findViewById(R.id.button_amount_plus));
    this.payAllButton = ((Button)this.mRootView.findViewById(R.id.button_entrust_pay_all));
    this.pay12Button = ((Button)this.mRootView.findViewById(R.id.button_entrust_pay_1_2));
    this.pay13Button = ((Button)this.mRootView.findViewById(R.id.button_entrust_pay_1_3));
    this.pay14Button = ((Button)this.mRootView.findViewById(R.id.button_entrust_pay_1_4));
    this.availableAssetsText = ((TextView)this.mRootView.findViewById(R.id.available_assets));
    this.assetsAmountLayout = ((LinearLayout)this.mRootView.findViewById(R.id.layout_assets_and_amount));
    this.cancelButton = ((Button)this.mRootView.findViewById(R.id.button_entrust_cancel));
    this.buyButton = ((Button)this.mRootView.findViewById(R.id.button_entrust_buy));
    // Keyboard attach events return through onKeyboardAttached, which refreshes the enabled keys.
    this.priceEdit.setKeyBoardStateCallback(this);
    this.amountEdit.setKeyBoardStateCallback(this);
    // Every button goes through onClick, which dispatches on view id.
    this.closeButton.setOnClickListener(this);
    this.payAllButton.setOnClickListener(this);
    this.pay12Button.setOnClickListener(this);
    this.pay13Button.setOnClickListener(this);
    this.pay14Button.setOnClickListener(this);
    this.priceMinusButton.setOnClickListener(this);
    this.pricePlusButton.setOnClickListener(this);
    this.amountMinusButton.setOnClickListener(this);
    this.amountPlusButton.setOnClickListener(this);
    this.buyButton.setOnClickListener(this);
    this.cancelButton.setOnClickListener(this);
    this.positionLayout = ((LinearLayout)this.mRootView.findViewById(R.id.layout_position));
    this.tipsText = ((TextView)this.mRootView.findViewById(R.id.tv_tips));
    this.accountLayout = ((LinearLayout)this.mRootView.findViewById(R.id.layout_account));
    this.noAccountTitle = ((TextView)this.mRootView.findViewById(R.id.title_no_account));
    this.accountPrefixText = ((TextView)this.mRootView.findViewById(R.id.account_prefix));
    Logger.info(this.TAG, "onCreateView mRootView=" + this.mRootView);
    return this.mRootView;
  }

  @Override
  public void onResume()
  {
    // The receiver is registered before the refresh, and the refresh also runs when returning from
    // the login screen.
    super.onResume();
    registerLogoutReceiver();
    refreshAccountState();
  }

  private void registerLogoutReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
    LocalBroadcastUtil.registerReceiver(this.mActivity, this.loginOutReceiver, filter);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    LocalBroadcastUtil.unregisterReceiver(this.mActivity, this.loginOutReceiver);
  }

  /**
   * Marks the current function's login as timed out, then queues code 4 so the dialog is built
   * from messageHandler.
   */
  private void onLoginTimeout()
  {
    UserInfo.getInstance().loginTimeoutCurrrentFunc();
    sendUiMessage(4, "");
  }

  /**
   * Only request code 100, which the timeout dialog starts, is handled. A cancelled re-login logs
   * out all functions and deletes the stored trade user info.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    default:
      return;
    case 100:
    }
    if (resultCode == Activity.RESULT_CANCELED)
    {
      UserInfo.getInstance().loginOutAllFunc();
      TradeLocalManager.delTradeUserInfo(AppContext.get());
    }
  }

  /**
   * Any open timeout dialog is dismissed first, so repeated timeouts leave one dialog. Exceptions
   * from building or showing it are swallowed, and in that case no dialog appears.
   */
  public void showLoginTimeoutDialog()
  {
    try
    {
      if (this.logoutDialog != null)
      {
        this.logoutDialog.dismiss();
      }
      this.logoutDialog = TradeLogoutDialogFragment.newInstance("1", "", "会话已超时，请重新登录!", new TradeLogoutDialogFragment.LogoutClickListener()
      {
        @Override
        public void onClick()
        {
          // The re-login screen gets a timeout flag and the current user id, and its result
          // returns with request code 100.
          Bundle bundle = new Bundle();
          bundle.putBoolean("istimeout", true);
          bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
          Intent intent = new Intent();
          intent.setClass(LandTradeThunderSellBuyBaseFragment.this.mActivity, TradeAEntryActivity.class);
          intent.putExtras(bundle);
          LandTradeThunderSellBuyBaseFragment.this.startActivityForResult(intent, 100);
        }
      });
      this.logoutDialog.show(getChildFragmentManager(), null);
      return;
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Every presenter result goes through here. The message is queued, so views change after the
   * calling method has returned.
   */
  private void sendUiMessage(int what, Object obj)
  {
    Message message = new Message();
    message.what = what;
    message.obj = obj;
    this.messageHandler.sendMessage(message);
  }

  /**
   * Dispatches on view id. The buy, close and cancel branches depend on accountState; the others
   * log the subclass label and delegate to presenter.
   */
  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.button_entrust_buy)
    {
      // Without an account the buy button opens login instead of submitting. Either way the button
      // is then passed to throttleClick with 1000 ms.
      switch (this.accountState)
      {
      case NoAccount:
        EMLogEvent.w(this.mActivity, "fx.btn.szhpnotlogged.login");
        gotoLogin();
        break;
      default:
        EMLogEvent.w(this.mActivity, getLabel(view.getId()));
        submitEntrust();
        break;
      }
      ViewUtils.throttleClick(view, 1000);
      return;
    }
    if (view.getId() == R.id.close)
    {
      // Close logs a different event for NoAccount, but in every state it only calls the host's
      // close callback.
      switch (this.accountState)
      {
      case NoAccount:
        EMLogEvent.w(this.mActivity, "fx.btn.szhpnotlogged.close");
        break;
      default:
        EMLogEvent.w(this.mActivity, getLabel(view.getId()));
        break;
      }
      if (this.selectionCallback != null)
      {
        this.selectionCallback.onClose();
      }
      return;
    }
    if (view.getId() == R.id.button_entrust_cancel)
    {
      // In NoAccount the cancel button opens an account: it uses the configured entry URL, or a
      // fixed fallback link when the config returns an empty one. Every other state closes the
      // panel.
      switch (this.accountState)
      {
      case NoAccount:
        EMLogEvent.w(this.mActivity, "fx.btn.szhpnotlogged.kaihu");
        String entryUrl = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
        if (TextUtils.isEmpty(entryUrl))
        {
          AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fstat.broker.example%2F11071");
          return;
        }
        AccountCipher.openUrl(entryUrl);
        return;
      case NoGgtPrivilege:
      case NoSgtPrivilege:
      case NoHgtPrivilege:
        if (this.selectionCallback != null)
        {
          this.selectionCallback.onClose();
        }
        return;
      default:
        if (this.selectionCallback != null)
        {
          this.selectionCallback.onClose();
        }
        return;
      }
    }
    // The ratio buttons pass 1 to 4 to fillAmountByRatio.
    if (view.getId() == R.id.button_entrust_pay_all)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.fillAmountByRatio(1);
      return;
    }
    if (view.getId() == R.id.button_entrust_pay_1_2)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.fillAmountByRatio(2);
      return;
    }
    if (view.getId() == R.id.button_entrust_pay_1_3)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.fillAmountByRatio(3);
      return;
    }
    if (view.getId() == R.id.button_entrust_pay_1_4)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.fillAmountByRatio(4);
      return;
    }
    // The steppers read the trimmed real text, and price steps also pass decimalDigits.
    if (view.getId() == R.id.button_price_minus)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.decreasePrice(this.priceEdit.getRealText().toString().trim(), this.decimalDigits);
      return;
    }
    if (view.getId() == R.id.button_price_plus)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.increasePrice(this.priceEdit.getRealText().toString().trim(), this.decimalDigits);
      return;
    }
    if (view.getId() == R.id.button_amount_minus)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.decreaseAmount(this.amountEdit.getRealText().toString().trim());
      return;
    }
    if (view.getId() == R.id.button_amount_plus)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      this.presenter.increaseAmount(this.amountEdit.getRealText().toString().trim());
      return;
    }
    // A limit label copies its price into the field unless the price is PRICE_UNKNOWN, then moves
    // the cursor to the end. The price watcher then runs the range check and, for an unfocused
    // field, the amount query.
    if (view.getId() == R.id.limit_down)
    {
      EMLogEvent.w(this.mActivity, getLabel(view.getId()));
      if (!TradeRule.PRICE_UNKNOWN.equals(this.limitDownPrice))
      {
        this.priceEdit.setText(this.limitDownPrice);
        this.priceEdit.setSelection(this.priceEdit.length());
      }
    }
    else
    {
      if (view.getId() == R.id.limit_up)
      {
        EMLogEvent.w(this.mActivity, getLabel(view.getId()));
        if (!TradeRule.PRICE_UNKNOWN.equals(this.limitUpPrice))
        {
          this.priceEdit.setText(this.limitUpPrice);
          this.priceEdit.setSelection(this.priceEdit.length());
          return;
        }
      }
    }
  }

  /**
   * One key is enabled only when both fields hold text. For example, price "10.5" with an empty
   * amount gives false. A null priceEdit counts as filled, and a null amountEdit leaves the result
   * equal to priceFilled.
   */
  protected void updateKeyboardEnableKeys(EditTextWithDel editText)
  {
    boolean enabled = false;
    boolean priceFilled;
    if (this.priceEdit != null)
    {
      priceFilled = !TextUtils.isEmpty(this.priceEdit.getRealText().toString());
    }
    else
    {
      priceFilled = true;
    }
    if ((priceFilled) && (this.amountEdit != null))
    {
      if (!TextUtils.isEmpty(this.amountEdit.getRealText().toString()))
      {
        enabled = true;
      }
    }
    else
    {
      enabled = priceFilled;
    }
    Map<Integer, Boolean> keysMap = new HashMap<>();
    keysMap.put(Integer.valueOf(getKeyboardKeyId()), Boolean.valueOf(enabled));
    editText.setKeyboardEnableKeysMap(keysMap);
  }

  /**
   * Id of the single keyboard key that updateKeyboardEnableKeys toggles.
   */
  protected abstract int getKeyboardKeyId();

  /**
   * Queries only when orderPresenter allows it and the trimmed price parses to more than zero, so
   * "", "0" or "abc" send nothing. Replies come back through onMaxBuyAmount or onMaxSellAmount.
   */
  public void requestAvailableAmount(boolean fromRefresh)
  {
    if ((this.orderPresenter.canQueryAvailable()) && (!TextUtils.isEmpty(this.priceEdit.getRealText().toString().trim())) && (isPositivePrice(this.priceEdit.getRealText().toString().trim())))
    {
      this.orderPresenter.queryAvailableAmount(this.stockCode, this.stockName, this.priceEdit.getRealText().toString().trim(), this.stockMarket, "", "");
    }
  }

  /**
   * Any text that Double.parseDouble rejects counts as not positive instead of throwing.
   */
  private static boolean isPositivePrice(String price)
  {
    try
    {
      return Double.parseDouble(price) > 0.0D;
    }
    catch (NumberFormatException exception)
    {
      return false;
    }
  }

  /**
   * Runs on the UI thread. With no user, or with an available trade user, the views are redrawn
   * and a Normal state queries the amount. A user that exists but is not available closes the
   * panel without touching the views.
   */
  public void refreshAccountState()
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if ((!LandTradeThunderSellBuyBaseFragment.this.hasLoginUser()) || (LandTradeThunderSellBuyBaseFragment.this.isTradeUserAvailable()))
        {
          LandTradeThunderSellBuyBaseFragment.this.updateAccountViews();
          if (LandTradeThunderSellBuyBaseFragment.this.accountState == LandTradeThunderSellBuyBaseFragment.AccountState.Normal)
          {
            LandTradeThunderSellBuyBaseFragment.this.requestAvailableAmount(true);
          }
          return;
        }
        if (LandTradeThunderSellBuyBaseFragment.this.selectionCallback != null)
        {
          LandTradeThunderSellBuyBaseFragment.this.selectionCallback.onClose();
        }
      }
    });
  }

  /**
   * Recomputes the state, then redraws. NoAccount swaps the account row for a title, disables
   * input, shows tips and relabels cancel and buy as open-account and login. Normal restores the
   * views and binds the current user and createPresenter's event. Any other state returns with no
   * change.
   */
  private void updateAccountViews()
  {
    updateAccountState();
    switch (this.accountState)
    {
    default:
      return;
    case NoAccount:
      this.noAccountTitle.setVisibility(View.VISIBLE);
      this.accountLayout.setVisibility(View.GONE);
      setInputEnabled(false);
      this.positionLayout.setVisibility(View.GONE);
      this.tipsText.setVisibility(View.VISIBLE);
      this.tipsText.setText(this.mActivity.getResources().getString(R.string.trade_thunder_tips_no_account));
      this.cancelButton.setText(this.mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_open_account));
      this.cancelButton.setVisibility(View.VISIBLE);
      this.assetsAmountLayout.setVisibility(View.GONE);
      this.buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
      this.buyButton.setText(this.mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_login));
      return;
    case Normal:
    }
    this.noAccountTitle.setVisibility(View.GONE);
    this.accountLayout.setVisibility(View.VISIBLE);
    this.accountView.setUser(UserInfo.getInstance().getUser());
    this.accountView.setmClickSwitchUserLogEvent(createPresenter());
    setInputEnabled(true);
    this.positionLayout.setVisibility(View.VISIBLE);
    this.tipsText.setVisibility(View.GONE);
    this.cancelButton.setVisibility(View.GONE);
    this.assetsAmountLayout.setVisibility(View.VISIBLE);
  }

  /**
   * The state depends only on whether the user map has entries.
   */
  private void updateAccountState()
  {
    if (!hasLoginUser())
    {
      this.accountState = AccountState.NoAccount;
      return;
    }
    this.accountState = AccountState.Normal;
  }

  /**
   * Always sets the account prefix from the market. The icon swaps, field clearing, amount
   * clearing and grey ratio colours run only when disabling. Clearing fires the watchers, whose
   * query is skipped because the state is already NoAccount.
   */
  private void setInputEnabled(boolean enabled)
  {
    this.accountPrefixText.setText(TradeRule.getStockType(this.stockMarket));
    if (!enabled)
    {
      this.priceMinusButton.setImageResource(R.drawable.trade_minus_disable);
      this.pricePlusButton.setImageResource(R.drawable.trade_add_disable);
      this.amountMinusButton.setImageResource(R.drawable.trade_minus_disable);
      this.amountPlusButton.setImageResource(R.drawable.trade_add_disable);
      this.priceEdit.setText("");
      this.amountEdit.setText("");
    }
    this.priceMinusButton.setEnabled(enabled);
    this.pricePlusButton.setEnabled(enabled);
    this.amountMinusButton.setEnabled(enabled);
    this.amountPlusButton.setEnabled(enabled);
    this.priceEdit.setEnabled(enabled);
    // Detaches the price keyboard whenever it is showing, on enable as well as on disable.
    if ((this.priceEdit != null) && (this.priceEdit.isCustomKeyboardShowing()))
    {
      this.priceEdit.detachKeyboard();
    }
    this.priceEdit.setClickable(enabled);
    this.amountEdit.setEnabled(enabled);
    this.amountEdit.setClickable(enabled);
    if (!enabled)
    {
      this.availableAmountText.setText("");
    }
    this.limitDownText.setEnabled(enabled);
    this.limitUpText.setEnabled(enabled);
    this.limitDownText.setClickable(enabled);
    this.limitUpText.setClickable(enabled);
    if (!enabled)
    {
      this.payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
      this.pay12Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
      this.pay13Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
      this.pay14Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
    }
    this.payAllButton.setEnabled(enabled);
    this.pay12Button.setEnabled(enabled);
    this.pay13Button.setEnabled(enabled);
    this.pay14Button.setEnabled(enabled);
    onAccountStateChanged(enabled);
  }

  /**
   * Empty hook that setInputEnabled calls last with the same flag.
   */
  protected void onAccountStateChanged(boolean enabled)
  {
  }

  /**
   * The left button logs an event and opens the quick-trade screen, and the right button logs an
   * event and re-queries the available amount.
   */
  private void showResultDialog(String message)
  {
    DialogUtils.buildDialog(this.mActivity, "", message, this.mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        EMLogEvent.w(LandTradeThunderSellBuyBaseFragment.this.mActivity, "fx.btn.jiaoyi.jrwdcc");
        dialog.dismiss();
        LandTradeThunderSellBuyBaseFragment.this.openQuickTrade();
      }
    }
    , this.mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        EMLogEvent.w(LandTradeThunderSellBuyBaseFragment.this.mActivity, "fx.btn.jiaoyi.jrquxiao");
        dialog.dismiss();
        LandTradeThunderSellBuyBaseFragment.this.requestAvailableAmount(false);
      }
    }
    ).show();
  }

  /**
   * Opens the account module's login route with a flag marking that it came from the trade
   * account.
   */
  public void gotoLogin()
  {
    Bundle bundle = new Bundle();
    bundle.putBoolean("isFromTradeAccount", true);
    ModuleRouter.open(this.mActivity, AppModuleConstants.ACCOUNT, "login", bundle);
  }

  /**
   * The link is handled only when CustomURL reports it can handle it; otherwise the button just
   * closes the dialog.
   */
  private void openQuickTrade()
  {
    if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3"))
    {
      CustomURL.handle("dfcft://quicktrade?tab_position=3");
    }
  }

  /**
   * A null or empty user map counts as no login.
   */
  private boolean hasLoginUser()
  {
    LinkedHashMap<String, User> userHashMap = UserInfo.getInstance().getUserHashMap();
    return (userHashMap != null) && (!userHashMap.isEmpty());
  }

  private boolean isTradeUserAvailable()
  {
    return UserInfo.getInstance().isUserAvailable();
  }

  /**
   * Presenter write-backs set the text and put the cursor at the end. The amount watcher then
   * passes the written value back to presenter.onAmountInput.
   */
  @Override
  public void fillAmount(String amount)
  {
    this.amountEdit.setText(amount);
    this.amountEdit.setSelection(this.amountEdit.length());
  }

  @Override
  public void onInputReset()
  {
  }

  @Override
  public void fillPrice(String price)
  {
    this.priceEdit.setText(price);
    this.priceEdit.setSelection(this.priceEdit.length());
  }

  @Override
  public void onEntrustTip(String tip)
  {
  }

  @Override
  public void updateAmount(String amount)
  {
    this.amountEdit.setText(amount);
    this.amountEdit.setSelection(this.amountEdit.length());
  }

  @Override
  public void onTradeNotice(String notice)
  {
  }

  /**
   * Stores the amount in presenter, queues code 1 for display, then starts the assets query, whose
   * reply arrives through showAvailableFunds and is shown as code 5.
   */
  @Override
  public void onAvailableAmount(String amount)
  {
    this.presenter.setAvailableAmount(amount);
    sendUiMessage(1, amount);
    this.orderPresenter.queryAvailableAssets(this.stockCode);
  }

  // The order presenters answer a buy panel by onMaxBuyAmount, a sell panel by onMaxSellAmount and
  // the cash by showAvailableFunds.
  @Override
  public void onMaxBuyAmount(String amount)
  {
    onAvailableAmount(amount);
  }

  @Override
  public void onMaxSellAmount(String amount)
  {
    onAvailableAmount(amount);
  }

  @Override
  public void showAvailableFunds(String funds)
  {
    onAvailableAssets(funds);
  }

  /**
   * Queued as code 7, which clears both amount and assets.
   */
  @Override
  public void onAvailableAmountFailed(String message)
  {
    sendUiMessage(7, message);
  }

  /**
   * Shows a plain dialog with one button that only dismisses it.
   */
  @Override
  public void showMessageDialog(int messageId)
  {
    DialogUtils.buildDialog(this.mActivity, "", messageId, "确定", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    }).show();
  }

  @Override
  public void onEntrustReset()
  {
  }

  /**
   * Success and failure are queued as codes 2 and 3, where they choose between the result dialog,
   * notice popup and toast.
   */
  @Override
  public void onEntrustSuccess(String message)
  {
    sendUiMessage(2, message);
  }

  @Override
  public void onEntrustFailed(String message)
  {
    sendUiMessage(3, message);
  }

  @Override
  public void onAvailableAssets(String assets)
  {
    sendUiMessage(5, assets);
  }

  @Override
  public void onAvailableAssetsFailed(String message)
  {
    sendUiMessage(6, message);
  }

  @Override
  public void setCloseListener(StockTradePanel.CloseListener closeListener)
  {
    this.selectionCallback = closeListener;
  }

  /**
   * String.valueOf turns a null price into "null", which calculateDecimal rejects, keeping the old
   * digit count. Otherwise the digit count follows the selected price, so "3.1" makes later steps
   * use 1.
   */
  @Override
  public void onPriceSelected(String price)
  {
    try
    {
      this.priceEdit.setTextWithAnimation(String.valueOf(price), true);
      this.priceEdit.setSelection(this.priceEdit.length());
      calculateDecimal(String.valueOf(price));
      return;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  @Override
  public void onKeyboardAttached(EditTextWithDel editText)
  {
    updateKeyboardEnableKeys(editText);
  }

  /**
   * Consumes back presses in order: price keyboard, then amount keyboard, then closing through the
   * host. It returns false only when none of these apply.
   */
  @Override
  public boolean onBackPressed()
  {
    if ((this.priceEdit != null) && (this.priceEdit.isCustomKeyboardShowing()))
    {
      this.priceEdit.detachKeyboard();
      return true;
    }
    if ((this.amountEdit != null) && (this.amountEdit.isCustomKeyboardShowing()))
    {
      this.amountEdit.detachKeyboard();
      return true;
    }
    if (this.selectionCallback != null)
    {
      this.selectionCallback.onClose();
      return true;
    }
    return false;
  }

  /**
   * Sends the trimmed field texts with no check in this method. The outcome returns through
   * onEntrustSuccess or onEntrustFailed.
   */
  private void submitEntrust()
  {
    String price = this.priceEdit.getRealText().toString().trim();
    String amount = this.amountEdit.getRealText().toString().trim();
    this.orderPresenter.submitEntrust(this.stockCode, price, amount);
  }

  protected String getLabel(int viewId)
  {
    if (this.labelMap.containsKey(Integer.valueOf(viewId)))
    {
      return this.labelMap.get(Integer.valueOf(viewId));
    }
    return "";
  }

  protected String getHint2(int viewId)
  {
    if (this.hintMap.containsKey(Integer.valueOf(viewId)))
    {
      return this.hintMap.get(Integer.valueOf(viewId));
    }
    return "";
  }

  /**
   * Supplies the switch-user log event that updateAccountViews binds to the account view.
   */
  abstract LogEventButton createPresenter();

  /**
   * Builds the available-amount text for message code 1.
   */
  protected abstract Spanned formatHint(String text);

  /**
   * The tip callbacks resolve string resources and show or hide them on the field itself.
   */
  @Override
  public void showAmountTips(int messageId)
  {
    this.amountEdit.showTips(getResources().getString(messageId));
  }

  @Override
  public void showPriceTips(int messageId)
  {
    this.priceEdit.showTips(getResources().getString(messageId));
  }

  @Override
  public void dismissPriceTips()
  {
    this.priceEdit.dismissTips();
  }

  @Override
  public void dismissAmountTips()
  {
    this.amountEdit.dismissTips();
  }

  /**
   * updateAccountState assigns only NoAccount and Normal. The cancel branch of onClick closes the
   * panel for the three privilege values, as it does for Normal.
   */
  enum AccountState
  {
    NoAccount, NoGgtPrivilege, NoHgtPrivilege, NoSgtPrivilege, Normal;
  }
}
