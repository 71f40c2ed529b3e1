/*
 * A dialog for picking a reward amount, either by tapping a preset in the bounty view or by typing
 * an amount in the edit field, with confirm and cancel buttons. onCreate inflates the layout,
 * binds the views and attaches a text watcher; the view-touching setters only work after that,
 * because the view fields stay null until then. Each edit re-checks the typed amount against the
 * bounds from setEditHint and turns the confirm button on or off. Tapping a preset stores its
 * money string separately from the typed text and turns confirm on. The presets come from remote
 * config, or from the built-in list when the config has none.
 */
package com.elveza.android.gubainfo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.StringUtils;
import com.elveza.config.QAConfig;
import com.elveza.home.bean.QAConfigData;
import com.elveza.home.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public class BountyDialog extends Dialog {

    private Context      context;
    private WenDaBountyView bountyView;
    private EditText edBounty;
    private TextView btnConfirm;
    private TextView btnCancel;
    /**
     * Both bounds start at 0, so until setEditHint runs only a typed value that parses to 0 can
     * enable confirm.
     */
    private int bountyMax;
    private int bountyMin;
    /**
     * Returned by getBountyMoney when no preset has been tapped.
     */
    private String bountyMoneyStr = "0";
    /**
     * Amounts used by getDefualtConfigData; being public, it can be replaced before the dialog is
     * created.
     */
    public String[] bountyList = {"2", "5", "10", "15", "20", "25"};


    public BountyDialog(Context context) {
        super(context, R.style.BountyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wenda_dialog_bounty);
        initView();
        // Attached after initView so that edBounty is already bound.
        edBounty.addTextChangedListener(textWatcher);
    }

    private void initView() {
        bountyView = (WenDaBountyView) findViewById(R.id.wendaBountyView);
        edBounty = (EditText) findViewById(R.id.ed_bounty);
        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);

        // When the reward flag is off, no preset list is set on the bounty view.
        if(QAConfig.isContainReward.get()){
            setData();
        }

    }

    /**
     * onCreate does not attach the item listener, so callers must call this after the dialog is
     * created or preset taps will not reach this dialog.
     */
    public void setBountyItemClickListener(){
        bountyView.setBountyItemClickListener(bountyItemClickListener);
    }

    public void setPositiveBtnClickListener (View.OnClickListener pl ) {
        btnConfirm.setOnClickListener(pl);
    }

    public void setNegativeBtnClickListener (View.OnClickListener nl) {
        btnCancel.setOnClickListener(nl);
    }


    /**
     * Only max appears in the hint; min is used solely by the range check.
     */
    public void setEditHint(int min, int max){
        bountyMax = max;
        bountyMin = min;
        edBounty.setHint("最高不超过"+max+"元");
    }

    public void setEditFocused(){
        edBounty.requestFocus();
    }

    public void setEditUnFocused(){
        edBounty.clearFocus();
    }

    public void setBtnConfirmClickable(){
        btnConfirm.setTextColor(context.getResources().getColor(R.color.wenda_btn_text_clickable));
        btnConfirm.setClickable(true);
    }

    public void setBtnConfirmUnClickable(){
        btnConfirm.setTextColor(context.getResources().getColor(R.color.wenda_btn_text_unclickable));
        btnConfirm.setClickable(false);
    }

    public String getBounty(){
        return edBounty.getText().toString().trim();
    }

    /**
     * Runs after every edit; for example, with min 2 and max 50, "12" enables confirm, while "60"
     * or non-numeric text disables it.
     */
    public void setTextWatcher(){
        String bounty = edBounty.getText().toString().trim();
        if(StringUtils.isNumeric(bounty)){
            int bountyInt = Integer.parseInt(bounty);
            if(bountyInt>=bountyMin && bountyInt<=bountyMax){
                setBtnConfirmClickable();
            }else {
                setBtnConfirmUnClickable();
            }
        }else {
            setBtnConfirmUnClickable();
        }
    }

  TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s表示字符串改变之前的内容.start:表示输入的内容的起始位置.after:表示改变的字符串长度
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s表示字符串改变之后的内容.start:表示输入的内容的起始位置.count:表示改变的字符串长度

        }

        @Override
        public void afterTextChanged(Editable s) {
            //s表示字符串改变之后的内容。最后执行的方法
            setTextWatcher();
        }
  };

    /**
     * A tap enables confirm whatever the edit field holds; callers read the tapped amount with
     * getBountyMoney and the typed one with getBounty.
     */
    WenDaBountyView.BountyItemClickListener bountyItemClickListener = new WenDaBountyView.BountyItemClickListener() {
        @Override
        public void onBountyItemClick(View view, int position,String bountyMoney) {
            bountyMoneyStr = bountyMoney;
            setBtnConfirmClickable();
        }
    };

    public String getBountyMoney(){
        return bountyMoneyStr;
    }

    /**
     * Falls back to the built-in list both when the config is null and when its rewards list is
     * null or empty.
     */
    public void setData(){
        QAConfigData configData = RemoteConfigManager.getInstance().getQaConfigData();
        if(null!=configData){
            ArrayList<QAConfigData.QARewards> dataList = configData.getRewards();
            if(null!=dataList && dataList.size()>0){
                bountyView.setBountyList(context, dataList);
            } else {
                List<QAConfigData.QARewards> defualtConfigData = getDefualtConfigData();
                bountyView.setBountyList(context, defualtConfigData);
            }
        } else {
            List<QAConfigData.QARewards> defualtConfigData = getDefualtConfigData();
            bountyView.setBountyList(context, defualtConfigData);
        }

    }

    /**
     * Each entry keeps the raw amount as money and appends "元" for display, so "2" becomes money
     * "2" and text "2元"; QARewards is an inner class, so it needs a QAConfigData instance.
     */
    public List<QAConfigData.QARewards> getDefualtConfigData(){
        QAConfigData data = new QAConfigData();
        QAConfigData.QARewards reward;

        List<QAConfigData.QARewards> dataList = new ArrayList<>();

        for(int i=0; i<bountyList.length;i++){
            reward = data.new QARewards();
            reward.setMoney(bountyList[i]);
            reward.setText(bountyList[i]+"元");
            dataList.add(reward);
        }

        return dataList;
    }

    public View setFirstBountyItemClicked(){
        View firstItemView = bountyView.setFirstBountyItemClicked();
        if(null==firstItemView){
            return null;
        }
        return firstItemView;
    }
}
