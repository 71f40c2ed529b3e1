/*
 * Shows a sortable, scrolling quote table for one stock list fetched by socket request, with a
 * fixed name column and thirteen data columns. initView builds the columns, then the request
 * parameters, then the table and its adapter. Header taps and scrolling edit the shared
 * requestParams map and startIndex, then call requestData. requestData sends the request, and
 * onQuoteData hands the response to the adapter on the table view's thread. buildRow turns each
 * returned row bundle into coloured cells. SBXYRankingListFragment and SBZSRankingListFragment
 * override only setRequestParams, to send a different stock type.
 */
package com.elveza.android.thirdmarket.fragment.stocktable.quotelist;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.fragment.quotelist.linux.RankingListFragment;
import com.elveza.android.ui.tableview.Cell;
import com.elveza.android.ui.tableview.ColumnSet;
import com.elveza.android.ui.tableview.HeaderBuilder;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.ui.tableview.TableAdapter;
import com.elveza.android.ui.tableview.TableData;
import com.elveza.android.ui.tableview.TableListener;
import com.elveza.android.ui.tableview.TableRow;
import com.elveza.android.ui.tableview.TableRowBuilder;
import com.elveza.android.ui.tableview.TableView;
import com.elveza.android.ui.tableview.CellValue;
import com.elveza.android.ui.tableview.TextCell;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.util.PreferenceHelper;

/**
 * 三板的分类列表
 */
public class SBRankingListFragment extends RankingListFragment{

	/**
	 * Builds the fragment by setting stockType, sortType and sortField directly on the new
	 * instance. sortType and sortField seed the first request and the header's sort marker.
	 * setRequestParams below sends a fixed stock type and does not read stockType.
	 */
	public static SBRankingListFragment newInstance(final StockType stockType ,final HeaderCell.SortType sortType,final SocketField sortField) {
		final SBRankingListFragment frag = new SBRankingListFragment();
		frag.stockType = stockType;
		frag.sortType = sortType;
		frag.sortField = sortField;
		return frag;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
	    // The layout must contain the tableview id that initView looks up. The view is returned
	    // unattached (attachToRoot false) so the container adds it.
	    return inflater.inflate(R.layout.quote_tableview, container, false);
	}

    /**
     * Each add gives a header label and the request fields whose values fill that column. The
     * first column takes two fields, name and code, which buildRow shows together in one cell.
     * Column order here must match the order of cells added in buildRow, and setRequestParams
     * reads getAllFields from this set, so this must run before it.
     */
    protected void initColumns() {
        columnSet = ColumnSet.create()
		        .add("\u540d\u79f0", StockListRequest.KEY_NAME,StockListRequest.KEY_CODE)
		        .add("\u6700\u65b0", StockListRequest.KEY_LATEST_PRICE)
		        .add("\u6da8\u5e45", StockListRequest.KEY_CHANGE_PERCENT)
		        .add("\u6da8\u8dcc", StockListRequest.KEY_CHANGE_VALUE)
		        .add("\u6362\u624b", StockListRequest.KEY_TURNOVER_RATE)
		        .add("\u603b\u624b", StockListRequest.KEY_TOTAL_VOLUME)
		        .add("\u91d1\u989d", StockListRequest.KEY_AMOUNT)
		        .add("\u91cf\u6bd4", StockListRequest.KEY_VOLUME_RATIO)
		        .add("5\u5206\u949f\u6da8\u5e45", StockListRequest.KEY_FIVE_MIN_CHANGE_PERCENT)
		        .add("\u6700\u9ad8", StockListRequest.KEY_HIGH)
		        .add("\u6700\u4f4e", StockListRequest.KEY_LOW)
		        .add("\u5e02\u76c8", StockListRequest.KEY_PE_RATIO)
		        .add("\u603b\u5e02\u503c", StockListRequest.KEY_TOTAL_MARKET_VALUE)
		        .add("\u6d41\u901a\u5e02\u503c", StockListRequest.KEY_FLOAT_MARKET_VALUE);
    }

    /**
     * 设置request参数
     */
    @Override
    protected void setRequestParams() {
        // Rebuilds the map from scratch so no sort or paging values remain from an earlier
        // request.
        requestParams.clear();
        // Sort code 0 is the fallback: it stays 0 when sortField is null or the converter returns
        // no code for it.
        Short sortCode = 0;
        SortType sortType;// 排序类型

        if (sortField != null) {
            Short sc = StockListRequest.SORT_CODE_CONVERTER.toSortCode(sortField);
            if (sc != null) {
                sortCode = sc;
            }
        }

        // Only ASC and DESC keep the chosen sort code. Any other value, including null, falls back
        // to code 0 sent with DESC.
        if (this.sortType == HeaderCell.SortType.ASC) {
            sortType = SortType.ASC;
        } else if (this.sortType == HeaderCell.SortType.DESC) {
            sortType = SortType.DESC;
        } else {
            sortCode = 0;
            sortType = SortType.DESC;
        }

        requestParams.put(StockListRequest.KEY_FLAG_A, 0);
        requestParams.put(StockListRequest.KEY_FLAG_B, 0);
        // The stock type is fixed here; the two subclasses differ from this method only in this
        // value.
        requestParams.put(StockListRequest.KEY_STOCK_TYPE, StockType.T33_SAN_BAN);
        requestParams.put(StockListRequest.KEY_SORT_CODE, sortCode);
        requestParams.put(StockListRequest.KEY_SORT_TYPE, sortType);
        // startIndex and pageSize are narrowed to short, so values outside the short range wrap.
        requestParams.put(StockListRequest.KEY_START_INDEX, Short.valueOf((short) startIndex));
        requestParams.put(StockListRequest.KEY_PAGE_SIZE, Short.valueOf((short) pageSize));

        // Requests every column field plus previous close and margin flag. These two are not shown
        // as columns, but buildRow reads them to colour the high and low cells and to add the
        // margin icon. With n fields from the column set, the new array has n + 2 entries, with
        // the two extras last.
        SocketField[] columnArray = columnSet.getAllFields();
        SocketField[] extraColumns = {StockListRequest.KEY_PREV_CLOSE,StockListRequest.KEY_MARGIN_FLAG};
        SocketField[] newColumns = new SocketField[columnArray.length + extraColumns.length];
        System.arraycopy(columnArray, 0, newColumns, 0, columnArray.length);
        System.arraycopy(extraColumns, 0, newColumns, columnArray.length, extraColumns.length);
        requestParams.put(StockListRequest.KEY_COLUMNS, newColumns);
    }

    @Override
    protected void initView(View inflatedView) {
        // Columns must exist before setRequestParams reads their fields, and both must be ready
        // before the adapter below builds the header and rows.
        initColumns();
        setRequestParams();

        // 初始化tableView
        tableView = (TableView) inflatedView.findViewById(R.id.tableview);
        tableView.setVisibility(View.VISIBLE);
        
        //设置TableView高度
        ViewGroup.LayoutParams lp = tableView.getLayoutParams();
        // The table fills the space from below the title bar down to the top of the activity's
        // bottom tab view, less a further 60dp dimension. This needs the fragment attached to an
        // activity that contains tab_main_bottom, and getTop gives a real value only after that
        // view has been laid out.
        lp.height = getActivity().findViewById(R.id.tab_main_bottom).getTop()
        		- getResources().getDimensionPixelSize(R.dimen.titlebar_height)
        		- getResources().getDimensionPixelSize(R.dimen.Dimen60dp);
        tableView.setLayoutParams(lp);
        // Keeps the name column in place while the other columns scroll sideways.
        tableView.setFirstColumnPositionFixed();
        tableView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void onClick(int position) {
                // Builds a NearStockManager from the loaded rows, so the detail screen receives
                // both the tapped stock and its neighbours in the list. Nothing starts when the
                // stock is null or the fragment has no activity.
                TableData tableData = tableAdapter.getData();
                NearStockManager nearStockManager = createNearStockManager(tableData, position);
                Stock stock = nearStockManager.getStockAt(position);
                if (stock != null && getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), "com.elveza.android.activity.StockActivity");
                    intent.putExtra("stock", stock);
                    intent.putExtra("KEY_NEAR_STOCK_MANAGER", nearStockManager);
                    startActivity(intent);
                }
            }
        });
        tableView.setTableListener(new TableListener() {
            @Override
            public void onScroll(TableView view, int firstPosition, int lastPosition) {
                // Fetches a new page once the visible rows leave the loaded window [startIndex,
                // startIndex + pageSize). The new start sits one screenful above the first visible
                // row, floored at 0. With startIndex 0, pageSize 30 and 10 rows on screen,
                // lastPosition 30 with firstPosition 21 gives startIndex 11.
                if (firstPosition < startIndex || lastPosition >= startIndex + pageSize) {
                    startIndex = Math
                            .max(firstPosition - tableView.getRowCountInDisplay(), 0);
                    requestParams.put(StockListRequest.KEY_START_INDEX, (short) startIndex);
                    requestData();
                }
            }

            @Override
            public void onScrollEnd(TableView tableView) {
            }
        });
        // 15dp in pixels, added to the measured name width for the first column.
        final int padding = DensityUtil.dpToPx(15.0F);
        tableAdapter = new TableAdapter() {
            @Override
            public TableRow buildHeader() {
                Paint tvPaint = new Paint();
                tvPaint.setTextSize(PreferenceHelper.getTextSize());

                // Sizes the first column from the width of a fixed sample text at the user's
                // chosen text size, not from the names in the data.
                float fontWidth = tvPaint.measureText("示例行情站");
                float nameColWidth = fontWidth + padding;
                int firstColWidth = DeviceUtils.DimenUtil
                        .toInt(nameColWidth);
                // The other columns split what is left of the screen width three ways, so about
                // three data columns show beside the name. With a 1080px screen and a 280px name
                // column, each gets (1080 - 280) / 3 = 266px.
                int secondColWidth = DeviceUtils.DimenUtil.toInt((getResources().getDisplayMetrics().widthPixels - nameColWidth) / 3);

                // The sort marker goes on the column holding sortField, in the direction given to
                // newInstance. Column 0 gets its own click handler, and other header cells use the
                // shared sort handler.
                return HeaderBuilder.create(columnSet.getNames())
                        .sort(columnSet.indexOf(sortField), sortType) // 排序标识符的位置

                        .background(colorStyle.getHeaderBackground())
                        .dividerVisible(0, false)
                        .columnBackground(0, colorStyle.getHeaderBackground()).textSize(colorStyle.getHeaderTextSize()) // 默认的字体大小
                        .columnWidth(0, firstColWidth).defaultWidth(secondColWidth).separatorVisible(0, false) // 分隔线是否可见
                        .columnGravity(0, Cell.Gravity.LEFT)
                        // 第一列左对齐
                        .cellPadding(10)
                        .columnClickListener(0, new Cell.OnCellClickListener() {
                            @Override
                            public void onClick(Cell cell, int row, int col) {
                                // Tapping the name header returns to the first row and sends sort
                                // code 0, leaving the sort type as it is.
                                startIndex = 0;
                                requestParams.put(StockListRequest.KEY_START_INDEX,
                                        (short) startIndex);
                                requestParams.put(StockListRequest.KEY_SORT_CODE,
                                        Short.valueOf((short) 0));
                                requestData();
                            }
                        })// 第一列点击事件
                        .clickListener(new Cell.OnCellClickListener() {
                            @Override
                            public void onClick(Cell cell, int row, int col) {
                                // Reads the sort of the last request before overwriting it, to
                                // decide the new direction.
                                short requestOldSortCode = requestParams
                                        .get(StockListRequest.KEY_SORT_CODE);
                                SortType requestOldSortType = requestParams
                                        .get(StockListRequest.KEY_SORT_TYPE);

                                // The column's first field picks the sort code, through the same
                                // converter used in setRequestParams.
                                SocketField[] fields = columnSet.getFields(col);
                                SocketField socketField = fields[0];
                                short newSortType = StockListRequest.SORT_CODE_CONVERTER
                                        .toSortCode(socketField);

                                requestParams.put(StockListRequest.KEY_SORT_CODE, newSortType);
                                // The same column sorted descending flips to ascending; the same
                                // column sorted ascending, or any other column, goes to
                                // descending. So a newly tapped column starts descending and
                                // repeat taps toggle. If the same column holds a sort type that is
                                // neither ASC nor DESC, the type is left unchanged.
                                if (requestOldSortCode == newSortType
                                        && requestOldSortType != SortType.ASC) {
                                    if (requestOldSortType == SortType.DESC) {
                                        requestParams.put(StockListRequest.KEY_SORT_TYPE,
                                                SortType.ASC);
                                    }
                                } else {
                                    requestParams
                                            .put(StockListRequest.KEY_SORT_TYPE, SortType.DESC);
                                }
                                // Any sort change restarts from the first row so the new order is
                                // read from its top.
                                startIndex = 0;
                                requestParams.put(StockListRequest.KEY_START_INDEX,
                                        (short) startIndex);
                                requestData();
                            }
                        }).build();
            }

            @Override
            public TableRow buildRow(int rowNum, TableRow row) {
                // decimals scales the price-like fields. The sign of changeVal picks the rise or
                // fall colour of the price, change percent and change cells.
                DataBundle rowData = getData().getItem(rowNum);
                Short decimals = rowData.get(StockListRequest.KEY_DECIMALS);
                Integer changeVal = rowData.get(StockListRequest.KEY_CHANGE_VALUE);
                Integer prevClose = rowData.get(StockListRequest.KEY_PREV_CLOSE);

                // A latest price of 0 marks the stock as suspended, and its price, change percent
                // and change cells then show the empty placeholder.
                boolean suspend = (rowData.get(StockListRequest.KEY_LATEST_PRICE) == 0) ? true
                        : false;
				// Stocks already in the user's self-selected list get the self-stock colour for
				// their name.
				boolean isSelfStock = SelfStockManager.getInstance().isHaveSelfStock(
						rowData.get(StockListRequest.KEY_CODE), true);
				// The code shown drops its first two characters, so it needs a code of at least
				// two characters.
				TextCell mTextCell = new TextCell(rowData.get(StockListRequest.KEY_NAME), rowData.get(
				        StockListRequest.KEY_CODE).substring(2),
				        isSelfStock ? colorStyle.getSelfStockColor() : colorStyle.getNameColor(), colorStyle.getCodeColor(), Cell.Gravity.LEFT);
				// A margin flag of 1, one of the two extra request fields, adds the icon to the
				// name cell.
				if(rowData.get(StockListRequest.KEY_MARGIN_FLAG) == 1){
					mTextCell.setIcon(ColorUtil.getDrawable(R.drawable.rong));
				}
                // Cells are added in the same order as the columns in initColumns. High and low
                // are coloured by their difference from previous close, or as 0 when the value
                // itself is 0, so an empty high shows no rise or fall colour. A turnover of 0
                // shows the empty placeholder. Volume ratio and five-minute change use 2 decimals,
                // not the row's decimals.
                return TableRowBuilder
                        .from(row)
                        .add(mTextCell)
                        // 最新价
                        .add(new CellValue(suspend ? DataDefaults.EMPTY : DataDefaults.formatDecimal(
                                rowData.get(StockListRequest.KEY_LATEST_PRICE), decimals), colorStyle
                                .getChangeColor(changeVal)))
                         // 涨幅
                        .add(new CellValue(suspend ? DataDefaults.EMPTY : DataDefaults.formatScaled(
                                rowData.get(StockListRequest.KEY_CHANGE_PERCENT).intValue(), decimals,
                                2) + "%", colorStyle.getChangeColor(changeVal)))
                        // 涨跌
                        .add(new CellValue(suspend ? DataDefaults.EMPTY : DataDefaults.formatDecimal(
                                rowData.get(StockListRequest.KEY_CHANGE_VALUE).intValue(), decimals),
                                colorStyle.getChangeColor(changeVal)))
                        // 换手
                        .add(new CellValue((rowData.get(StockListRequest.KEY_TURNOVER_RATE) ==
                                        0 ? DataDefaults.EMPTY : DataDefaults.formatDecimal(
                                                rowData.get(StockListRequest.KEY_TURNOVER_RATE),
                                                decimals) + "%"), colorStyle.getDefaultColor()))
                             // 总手
                        .add(new CellValue(DataDefaults.formatVolume(rowData.get(
                                StockListRequest.KEY_TOTAL_VOLUME).longValue()), colorStyle.getDefaultColor()))
                             // 金额
                        .add(new CellValue(DataDefaults.formatAmount(rowData.get(
                                StockListRequest.KEY_AMOUNT)), colorStyle.getDefaultColor()))
                             // 量比
                        .add(new CellValue(DataDefaults.formatDecimal(rowData.get(
                                StockListRequest.KEY_VOLUME_RATIO), 2), colorStyle.getDefaultColor()))
                             // 5分钟
                        .add(new CellValue(DataDefaults.formatLongDecimal(
                                rowData.get(StockListRequest.KEY_FIVE_MIN_CHANGE_PERCENT).longValue(),
                                2) + "%", colorStyle.getChangeColor(rowData
                                        .get(StockListRequest.KEY_FIVE_MIN_CHANGE_PERCENT).intValue())))
                             // 最高
                        .add(new CellValue(DataDefaults.formatDecimal(
                                rowData.get(StockListRequest.KEY_HIGH), decimals), colorStyle
                                .getChangeColor(rowData.get(StockListRequest.KEY_HIGH) == 0 ? 0 : (rowData
                                        .get(StockListRequest.KEY_HIGH) - prevClose))))
                             // 最低
                        .add(new CellValue(DataDefaults.formatDecimal(
                                rowData.get(StockListRequest.KEY_LOW), decimals), colorStyle
                                .getChangeColor(rowData.get(StockListRequest.KEY_LOW) == 0 ? 0 : (rowData
                                        .get(StockListRequest.KEY_LOW) - prevClose))))
                             // 市盈
                        .add(new CellValue(DataDefaults.formatScaled(
                                rowData.get(StockListRequest.KEY_PE_RATIO), 2, 2), colorStyle.getDefaultColor()))
                             // 总市值
                        .add(new CellValue(DataDefaults.formatMarketValue(rowData
                                .get(StockListRequest.KEY_TOTAL_MARKET_VALUE)), colorStyle.getDefaultColor()))
                             // 流通市值
                        .add(new CellValue(DataDefaults.formatFloatMarketValue(rowData
                                .get(StockListRequest.KEY_FLOAT_MARKET_VALUE)), colorStyle.getDefaultColor()))
                        .build();
            }
        };
        tableView.setTableAdapter(tableAdapter);
    }
	
    /**
     * Sends the current requestParams and copies startIndex first, so the response is placed at
     * the index it was requested for even if scrolling changes startIndex in the meantime. The job
     * is owned by this fragment and bound to its activity. A failure is only logged, and the table
     * keeps its rows.
     */
    @Override
	protected void requestData() {
		// 行情报价请求5068
        final int requestStartIndex = startIndex;
        Job job = SocketJobBuilder.create(new StockListRequest(),
                "SBRankingListFragment_P5068_3").params(requestParams).onSuccess(
                new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResponse();
                        onQuoteData(data, requestStartIndex);
                    }
                }).onFail(new JobCallback() {// 获取数据失败时的回调
            @Override
            public void run(Job jb) {
                LogHelper.Logger.e("SBRankingListFragment", "request hsListQuote onFail 5068.");
            }
        }).toJobBuilder().owner(this).binder(new ActivityBinder(this)).options(JobOptions.QUOTE_LIST)
                .build();

        job.start();
    }

    /**
     * Applies one response. It clears the fragment's data, then, on the table view's thread, wraps
     * the list in TableData tagged with the request's start index, the result flag and code as the
     * key field, and refreshes the adapter.
     */
    private void onQuoteData(DataBundle data, int requestStartIndex) {
        // clearData runs on the calling thread, before the posted update. When tableView is null,
        // the response is dropped after this.
        clearData();
        if (tableView != null) {
            tableView.post(new Runnable() {
                @Override
                public void run() {
    					try {
    						// Any exception while reading the response is printed, and the adapter
    						// keeps its previous data.
    						TableData tableData = new TableData(data.get(StockListRequest.KEY_LIST_DATA));
    						tableData.setStartIndex(requestStartIndex);
    						tableData.setResultFlag(data.get(StockListRequest.KEY_RESULT_FLAG));
    						tableData.setKeyField(StockListRequest.KEY_CODE);
    						if (tableAdapter != null) {
    							tableAdapter.setData(tableData);
    							tableAdapter.notifyDataChanged();
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					}

                }
            });
        }
    }

}
