package com.zenmemex.travel.android.old_order;

import android.content.Context;

import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.vo.BaseVo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for the trade_result_old table.
 */
public class TradeOldDaoImpl extends BaseDao<TradeOldResult, java.lang.Long> {
	private Map<String, Object> map = new HashMap<String, Object>();

	public TradeOldDaoImpl(Context context) {
		super(context, TradeOldResult.class);
	}
	
	/**
	 * A SQLException is printed and swallowed, so callers cannot tell whether the delete
	 * succeeded.
	 */
	public void deleteAll() {
		try {
			super.deleteAll(TradeOldResult.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With or without filters, the 1-based page becomes an
	 * offset; for example, page 3 with size 10 reads from row 20. Both branches order by ID.
	 */
	public List<TradeOldResult> findPage(Map<String, Object> map, long page,long size) {
		return map == null || map.size() == 0 ? findFromOffsetByLimit((page - 1) * size, size,TradeOldResult.ID, true): findFromOffsetWithLimitByColumns(map, (page - 1) * size,size, TradeOldResult.ID, true);
	}
	
	/**
	 * 保存交易列表至本地数据
	 * @param tradeResultList
	 */
	public void saveTrades(List<TradeOldResult> tradeResultList,String type){
		map.put("uId", BaseVo.getuId());
		for (int i = 0; i < tradeResultList.size(); i++) {
			TradeOldResult trade = tradeResultList.get(i);
			trade.setUse_state(type);
			super.save(trade);
		}
	}
}
