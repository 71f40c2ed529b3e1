/*
 * Lets the user edit minute-chart settings for the stock passed in the "stock" extra: the
 * call-auction switch, the main-chart indicator, how many sub-chart indicators show, and which
 * sub-chart indicators are on and in what order. loadConfig supplies minuteConfig and the
 * per-stock quotaConfig, and every control writes straight into those objects. The RecyclerView
 * adapter and the drag callback share indexList, so a drag reorders it in place. Nothing is stored
 * until onPause, which first replaces switched-off indicators in the displayed slots and then
 * saves minuteConfig.
 */
package com.elveza.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.minute.MinuteConfigData;
import com.elveza.android.minute.QuotaConfigData;
import com.elveza.android.minute.QuotaItemData;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.ui.UISwitch;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.stock.bean.Stock;

import java.util.Collections;
import java.util.List;

public class MinuteConfigActivity extends BaseActivity implements View.OnClickListener{

    MinuteConfigData minuteConfig; //分时配置信息
    QuotaConfigData quotaConfig; //指标配置数据
    ItemTouchHelper itemTouchHelper; //副图拖拽
    RecyclerView indexRecyclerView; //副图列表View
    List<String> indexList; //当前显示的指标列表
    /**
     * Kept as a field because IndexTouchCallback.onMove notifies it after reordering indexList.
     */
    IndexAdapter indexAdapter;

    private TextView quotaNumTip;
    /**
     * Assigned only when StockTypes.supportsMainQuota(stock) is true; the click listener whose
     * dialog writes to it is attached in that same branch, so the dialog never finds it null.
     */
    private TextView mainQuotaTip;
    private Stock stock; //分时显示的股票的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stock = (Stock) getIntent().getSerializableExtra("stock");
        setContentView(R.layout.activity_minute_config);
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText("分时设置")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Must run before the views below are set up, because the switch, both tips and the index
        // list all read minuteConfig or indexList.
        loadConfig();

        UISwitch uis = (UISwitch) findViewById(R.id.cb_show_cp);
        uis.setOnUISwitchDelegate(new UISwitch.UISwitchDelegate() {
            @Override
            public void onUISwitchDelegate(boolean isOn) {
                // For stocks without a call auction the toggle leaves the config unchanged and
                // only shows a toast; the switch is also marked not switchable below.
                if (StockTypes.supportsCallAuction(stock)) {
                    minuteConfig.setBeforeOpenOn(isOn);
                    if (isOn) {
                        EMLogEvent.w(MinuteConfigActivity.this, "fx.fs.jingjia.on");
                    } else {
                        EMLogEvent.w(MinuteConfigActivity.this, "fx.fs.jingjia.off");
                    }
                }else{
                    Toast.makeText(AppContext.getContext(),"该类股票没有集合竞价",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Initial state: supporting stocks show the saved value, others show off with
        // setNotSwitch(true).
        if (StockTypes.supportsCallAuction(stock)) {
            uis.setSwitchState(minuteConfig.isBeforeOpenOn());
            uis.setNotSwitch(false);
        }else {
            uis.setSwitchState(false);
            uis.setNotSwitch(true);
        }

        if (StockTypes.supportsMainQuota(stock)) {
            View mainQuotaSet = findViewById(R.id.main_quota_set);
            mainQuotaSet.setVisibility(View.VISIBLE);
            mainQuotaSet.setOnClickListener(this);
            mainQuotaTip = (TextView) findViewById(R.id.main_quota_tip);
            mainQuotaTip.setText(minuteConfig.getMainQuota());
        }

        quotaNumTip = (TextView) findViewById(R.id.quota_num_tip);
        // Shown with the unit suffix, e.g. a count of 3 becomes "3个".
        String quotaNum = minuteConfig.getQuotaNum() + "个";
        quotaNumTip.setText(quotaNum);
        findViewById(R.id.quota_num_set).setOnClickListener(this);

        //副图配置界面
        indexRecyclerView = (RecyclerView) findViewById(R.id.rv_index_list);
        // The drag callback and the adapter get the same indexList, so the swaps made in onMove
        // are what the adapter binds afterwards.
        itemTouchHelper = new ItemTouchHelper(new IndexTouchCallback(indexList));
        itemTouchHelper.attachToRecyclerView(indexRecyclerView);
        indexAdapter = new IndexAdapter(this,indexList);
        indexRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        indexRecyclerView.setAdapter(indexAdapter);
        indexRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Before saving, every slot whose indicator was switched off is given a replacement: slot
        // 0 falls back to the stock's default, later slots search indexList as below.
        SparseArray<String> quotaArray = quotaConfig.getQuotaArray();

        for (int i = 0; i < quotaArray.size(); i++) {
            String currQuota = quotaArray.get(i);
            QuotaItemData quotaData = (QuotaItemData) quotaConfig.getIndexMap().get(currQuota);
            if (quotaData != null && !quotaData.isOn) {
                if (i != 0) {
                    String preQuota = quotaArray.get(i-1);
                    List<String> list = quotaConfig.getIndexList();
                    // The search walks the list cyclically from the entry after the off indicator
                    // and takes the first one that is on and differs from the previous slot; e.g.
                    // list [A,B,C,D], slot 0 = C, slot 1 = B now off: j=2 is C, equal to the
                    // previous slot, so skipped; j=3 D is on, so slot 1 becomes D.
                    int index = list.indexOf(currQuota);

                    //依次向后循环查找被开启的指标
                    for (int j = (index + 1) % list.size(); j != index; j = (j + 1) % list.size()) {
                        String tmpQuota = list.get(j);
                        QuotaItemData tmpQuotaData = (QuotaItemData) quotaConfig.getIndexMap().get(tmpQuota);
                        if (tmpQuotaData.isOn && !tmpQuota.equals(preQuota)) {
                            quotaArray.put(i, tmpQuota);
                            break;
                        } else if (j == (index - 1 + list.size()) % list.size()){
                            quotaArray.put(i, preQuota); //当前指标无可替换的了，暂时先将之前的指标再设定一遍
                            break;
                        }
                    }
                } else {
                    //第一个指标被关闭时，直接设置为默认指标
                    quotaArray.put(i, StockTypes.getDefaultQuota(stock));
                    continue;
                }
            }
        }

        // Runs on every pause after the slot repair, so leaving by the title-bar button or any
        // other way stores the edits held in minuteConfig.
        StockTypes.saveMinuteConfig(minuteConfig);
    }

    private void loadConfig() {
        minuteConfig = StockTypes.loadMinuteConfig(); //读取分时配置
        // The quota config is chosen from minuteConfig by stock; indexList, the adapter and
        // onPause all work on this one object.
        quotaConfig = minuteConfig.getQuotaConfigDataByStock(stock);
        indexList = quotaConfig.getIndexList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quota_num_set) {
            final String[] quotaNums = new String[]{"1个", "2个", "3个", "4个"};
            DialogUtils.showListDialogWithCancel(this, "副图指标个数", quotaNums, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is 0-based, so picking "3个" (which = 2) stores 3.
                    minuteConfig.setQuotaNum((which+1));
                    quotaNumTip.setText(quotaNums[which]);
                }
            });
        } else if (id == R.id.main_quota_set) {
            final String[] mainQuotas = new String[]{"积突", "高抛低吸", "无"};
            DialogUtils.showListDialogWithCancel(this, "主图指标", mainQuotas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    minuteConfig.setMainQuota(mainQuotas[which]);
                    mainQuotaTip.setText(mainQuotas[which]);
                }
            });
        }
    }

    //副图指标列表的适配器
    private class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {
        LayoutInflater inflater;
        List<String> items;

        IndexAdapter(Context context,List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * View type 1 marks rows to hide: the four items in the first test are hidden unless the
         * stock supports extra quotas; the two in the second also stay visible when
         * RemoteConfigManager reports isZijinOn; everything else gets the default type.
         */
        @Override
        public int getItemViewType(int position) {
            String type = items.get(position);
            if (type.equals("买卖力道") || type.equals("买卖差") || type.equals("散户线") || type.equals("主力意愿")) {
                return StockTypes.supportsExtraQuota(stock) ? super.getItemViewType(position) : 1;
            } else if (type.equals("分时DDX") || type.equals("分时博弈")) {
                if (StockTypes.supportsExtraQuota(stock) || RemoteConfigManager.getInstance().isZijinOn()) {
                    return super.getItemViewType(position);
                } else {
                    return 1;
                }
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.list_item_kline_index, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();

            //类型为1的指标不显示，高度置0
            if (viewType == 1) {
                // A zero-height row keeps its place in indexList and in the drag order while
                // taking no space; because it has its own view type, such holders are never
                // rebound to visible rows.
                params.height = 0;
                v.setLayoutParams(params);
            }

            IndexViewHolder viewHolder = new IndexViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(IndexViewHolder holder, int position) {
            final String name = items.get(position);
            holder.nameText.setText(name);

            // Looked up by the row's name; the switch delegate writes isOn straight into this
            // object, which onPause later checks.
            final QuotaItemData quotaItem = (QuotaItemData) quotaConfig.getIndexMap().get(name);

            holder.enableSwitch.setSwitchState(quotaItem.isOn);
            // Set on every bind so a recycled holder updates the item it now shows, not the one it
            // was first bound to.
            holder.enableSwitch.setOnUISwitchDelegate(new UISwitch.UISwitchDelegate() {
                @Override
                public void onUISwitchDelegate(boolean isOn) {
                    quotaItem.isOn = isOn;
                }
            });
            holder.paramsText.setVisibility(View.GONE);
            holder.dragIcon.setVisibility(View.VISIBLE);

            // Which of 成交量 and 成交额 loses its switch depends on isVolumeSwitchable; INVISIBLE hides
            // the control but keeps the row's layout.
            if (name.equals("成交量") && !StockTypes.isVolumeSwitchable(stock)) {
                holder.enableSwitch.setVisibility(View.INVISIBLE);
            } else if (name.equals("成交额") && StockTypes.isVolumeSwitchable(stock)) {
                holder.enableSwitch.setVisibility(View.INVISIBLE);
            } else if (name.equals("跳动量")) {
                //跳动量不显示开关
                holder.enableSwitch.setVisibility(View.INVISIBLE);
            } else {
                holder.enableSwitch.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView paramsText;
        ImageView dragIcon;
        UISwitch enableSwitch;

        IndexViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_index_name);
            dragIcon = (ImageView) itemView.findViewById(R.id.img_drag);
            paramsText = (TextView) itemView.findViewById(R.id.tv_set_params);
            enableSwitch = (UISwitch) itemView.findViewById(R.id.cb_enable);

            // Dragging starts on ACTION_DOWN on the drag icon through the activity's
            // itemTouchHelper; returning false lets the touch continue to other handlers.
            dragIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(IndexViewHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Allows vertical drags only and no swipes; long-press dragging is off, so the drag icon is
     * the only way to start a drag.
     */
    private class IndexTouchCallback extends ItemTouchHelper.Callback {
        List<String> indexList;

        IndexTouchCallback(List<String> indexList) {
            this.indexList = indexList;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The item moves by adjacent swaps so the items in between shift by one: from 1 to 3
            // swaps (1,2) then (2,3), turning [A,B,C,D] into [A,C,D,B].
            int formPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            if (formPosition < toPosition) {
                for (int i = formPosition; i < toPosition; i++) {
                    Collections.swap(indexList, i, i+1);
                }
            } else {
                for (int i = formPosition; i > toPosition; i--) {
                    Collections.swap(indexList, i, i-1);
                }
            }

            // Notified after indexList is updated, so the animation matches the data.
            indexAdapter.notifyItemMoved(formPosition, toPosition);

            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }
}
