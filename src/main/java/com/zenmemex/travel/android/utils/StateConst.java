/*
 * Holds the app's fixed code tables as nested enums, each pairing a code used in data (an int, or
 * a string for product types) with a Chinese display label. Most tables follow one pattern: a
 * linear lookup maps a raw code to its constant, and a set fallback constant comes back when
 * nothing matches. Many tables also offer getMap, which builds a fresh code-to-label HashMap on
 * every call. The enums share no state and need no particular call order.
 */
package com.zenmemex.travel.android.utils;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts only as a namespace for the nested enums; it declares no fields or methods of its own.
 */
public final class StateConst {

	/**
	 * 包名
	 */
	public enum AppPackageName {
		ZENMEMEX_WEEKEND(100, "优游旅行", "com.zenmemex.travel.android"), // 优游旅行
		ZENMEMEX_YZL(10, "优游旅行(翼之旅)", "com.yzl.main"), // 优游旅行(翼之旅)
		ZENMEMEX_GUANGFA(16, "优游旅行(广发版)", "com.xc.gfyyt"), // 优游旅行(广发版)
		ZENMEMEX_RENBAO(14, "优游旅行(人保版)", "com.yzl.rbb"); // 优游旅行(人保版)

		private int value;
		private String name;
		private String packageName;

		AppPackageName(int value, String name, String packageName) {
			this.value = value;
			this.name = name;
			this.packageName = packageName;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public String getPackageName() {
			return packageName;
		}

		/**
		 * Overloads the enum's built-in valueOf(String) with a lookup by numeric code. It scans
		 * the constants in declaration order and returns the first whose value equals state, so
		 * valueOf(14) gives ZENMEMEX_RENBAO.
		 */
		public static AppPackageName valueOf(int state) {
			for (AppPackageName iState : AppPackageName.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			// An unmatched value falls back to ZENMEMEX_GUANGFA, a real app, not a not-found marker,
			// so callers cannot tell an unknown code from 16.
			return ZENMEMEX_GUANGFA;
		}
	}

	/**
	 * 会员类型
	 */
	public enum JoinVip implements Serializable {
		/**
		 * Carries no code or label. Java serializes an enum by its constant name, so renaming a
		 * constant breaks reading back stored values.
		 */
		YZL, RB, GF, GL, YL, LT;
	}

	/**
	 * 产品类型
	 */
	public enum ProductType {
		/**
		 * value is the wire string matched by value(String); name is the label. Several constants
		 * share one label (TICKET and STICKET are both 门票; SET, JOURNEY and TRAVEL are all 套票), so
		 * a label cannot be mapped back to a single type.
		 */
		TICKET("ticket", "门票"), // 门票
		STICKET("sticket", "门票"), HOTEL("hotel", "酒店"), // 酒店
		FOOD("food", "美食"), // 美食
		JOY("joy", "娱乐"), // 娱乐
		SH0P("shop", "购物"), // 购物
		SET("set", "套票"), JOURNEY("journey", "套票"), TRAVEL("travel", "套票"), NONE("none", "");

		private final String value;
		private final String name;

		ProductType(String value, String name) {
			this.value = value;
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * The match is exact and case-sensitive, so "hotel" gives HOTEL but "Hotel" gives NONE. A
		 * null argument throws NullPointerException, because equals is called on it.
		 */
		public static ProductType value(String value) {
			for (ProductType pt : ProductType.values()) {
				if (value.equals(pt.getValue())) {
					return pt;
				}
			}
			return NONE;
		}

		@SuppressLint("UseSparseArrays")
		public static Map<String, String> getMap() {
			// A new map is built on each call, so a caller may change it without affecting other
			// callers. Keys are the distinct wire strings, so every constant gets an entry, with
			// NONE mapped to the empty label.
			Map<String, String> types = new HashMap<String, String>();
			for (ProductType pt : ProductType.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * 宽带类型
	 */
	public enum BroadbandType {
		/**
		 * Free and paid variants share a label (1 and 2 are both WIFI, 4 and 5 are both 宽带), so
		 * the label alone does not tell free from paid. -100 is the unknown constant that valueOf
		 * falls back to.
		 */
		MIAN(1, "WIFI"), // 免费WIFI
		SHOU(2, "WIFI"), // 收费WIFI
		WUKUANDAI(3, "无宽带"), // 无宽带
		MIANFEIKUANDAI(4, "宽带"), // 免费宽带
		SHOUFEIKUANDAI(5, "宽带"), // 收费宽带
		WEIZHI(-100, "未知"); // 未知
		private final int value;
		private final String name;

		BroadbandType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * Any code without a constant, such as 0 or 6, returns WEIZHI, which is the same result as
		 * passing -100.
		 */
		public static BroadbandType valueOf(int state) {
			for (BroadbandType iState : BroadbandType.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return WEIZHI;
		}

		/**
		 * Silences Android lint's suggestion to use SparseArray for Integer keys; the method still
		 * returns a HashMap typed as Map, with six entries.
		 */
		@SuppressLint("UseSparseArrays")
		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (BroadbandType pt : BroadbandType.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * 早餐类型
	 */
	public enum BreakfastType {
		/**
		 * Codes do not sort by breakfast count: 三早 is 5, after 其他 at 4. Code order therefore
		 * cannot be used to rank breakfasts.
		 */
		WU(1, "无早"), // 无早
		DAN(2, "单早"), // 单早
		SHUANG(3, "双早"), // 双早
		QITA(4, "其他"), // 其他
		SANZAO(5, "三早"), // 三早
		ANCHUANGWEI(6, "按床位"), // 按床位
		WEIZHI(-100, "未知"); // 未知

		private final int value;
		private final String name;

		BreakfastType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * Unmatched codes, such as 0 or 7, return WEIZHI.
		 */
		public static BreakfastType valueOf(int state) {
			for (BreakfastType iState : BreakfastType.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return WEIZHI;
		}

		@SuppressLint("UseSparseArrays")
		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (BreakfastType pt : BreakfastType.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * 客房床型
	 */
	public enum RoomBedType {
		/**
		 * 大床/双床 (4) is its own code rather than a combination of 1 and 2, so a lookup never
		 * returns two bed types.
		 */
		DA(1, "大床"), // 大床
		SHUANG(2, "双床"), // 双床
		SAN(3, "三床"), // 三床
		DASHUANG(4, "大床/双床"), // 大床/双床
		QITA(5, "其他"), // 其他
		WEIZHI(-100, "未知"); // 未知

		private final int value;
		private final String name;

		RoomBedType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static RoomBedType valueOf(int state) {
			for (RoomBedType iState : RoomBedType.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return WEIZHI;
		}

		@SuppressLint("UseSparseArrays")
		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (RoomBedType pt : RoomBedType.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * 资源来源（订单）
	 */
	public enum ResourceType {
		/**
		 * The codes 10, 14, 16 and 100 are the same numbers as the values in AppPackageName, so
		 * one int can be looked up in either enum. There the unknown case resolves to a real app,
		 * while here it resolves to WEIZHI.
		 */
		YZL(10, "电信翼之旅"), // 电信翼之旅
		YYT(12, "移动优游通"), // 移动优游通
		PICC(14, "人保优游通"), // 人保优游通
		CGBCHINA(16, "广发优游通"), // 广发优游通
		UNICOM(18, "联通优游通"), // 联通优游通
		ZENMEMEX(100, "优游通"), // 优游通
		CAROWNER(101, "贵州中行优游通"), // 贵州中行优游通
		GUILIN(102, "桂林银行优游通"), // 桂林银行优游通
		JIANHANG(103, "建行优游通"), // 建行优游通
		SHANGJING(104, "尚景优游通"), // 尚景优游通
		WEIZHI(-100, "未知"); // 未知

		private final int value;
		private final String name;

		ResourceType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static ResourceType valueOf(int state) {
			for (ResourceType iState : ResourceType.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return WEIZHI;
		}

		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (ResourceType pt : ResourceType.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * 证件类型
	 */
	public enum IdCardType {
		/**
		 * Codes run from 1 to 9 in declaration order. TYPE_9 has the generic label 证件 and is also
		 * the lookup fallback.
		 */
		TYPE_1(1, "身份证"), TYPE_2(2, "护照"), TYPE_3(3, "军官证"), TYPE_4(4, "回乡证"), TYPE_5(5, "台胞证"), TYPE_6(6, "国际海员证"), TYPE_7(
				7, "外国人永久居留证"), TYPE_8(8, "学生证"), TYPE_9(9, "证件");

		private final int value;
		private final String name;

		IdCardType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * An unknown code such as 0 or 10 returns TYPE_9, the same as code 9. This enum has no
		 * getMap.
		 */
		public static IdCardType valueOf(int state) {
			for (IdCardType iState : IdCardType.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return TYPE_9;
		}
	}

	/**
	 * 套票--子项目状态
	 */
	public enum ItemState {
		/**
		 * Code 7 (QITA) is both the "other" item and the result for any unmatched code.
		 */
		FANGCHA(1, "房差"), // 房差
		ZAOCAN(2, "早餐"), // 早餐
		WUCAN(3, "午餐"), // 午餐
		WANCAN(4, "晚餐"), // 晚餐
		MENPIAO(5, "门票"), // 门票
		ERTONG(6, "儿童差价"), // 儿童差价
		QITA(7, "其他"); // 其他

		private final int value;
		private final String name;

		ItemState(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static ItemState valueOf(int state) {
			for (ItemState iState : ItemState.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return QITA;
		}

		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (ItemState pt : ItemState.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}
	}

	/**
	 * In-progress states use small positive codes, completion is 50, and cancellation and refund
	 * states are negative. Labels repeat (-1 to -4 are all 订单已取消; 50 and -9 are both 交易完成), so a
	 * label cannot identify a state.
	 */
	public enum TradeState {

		/**
		 * Code 0 has an empty label, so getMap maps 0 to an empty string.
		 */
		WUZHUANGTAI(0, ""), // 无状态
		DAICHULI(1, "订单待处理"), // 待处理
		DAIFUKUAN(2, "订单待付款"), // 待付款
		DAIQUEREN(3, "订单已付款，待确认"), // 待确认
		DAISHIYONG(4, "订单已付款，待使用"), // 待使用

		JIAOYIWANCHENG(50, "交易完成"), // 交易完成

		YONGHUQUXIAO(-1, "订单已取消"), // 用户取消
		KEFUQUXIAO(-2, "订单已取消"), // 客服取消
		XITONGQUXIAO(-3, "订单已取消"), // 系统取消
		GAIDANZUOFEI(-4, "订单已取消"), // 改单作废
		SHENQINGTUIKUAN(-5, "订单退款中"), // 申请退款
		TUIKUANSHENHE(-6, "订单退款中，已冻结"), // 退款审核
		QUERENTUIKUAN(-7, "订单已退款"), // 退款确认
		TUIKUANSHIBAI(-8, "订单退款失败"), // 退款失败
		TUIDANHUISHOU(-9, "交易完成"), // 退单回收

		YIWANCHENG(-100, "已完成"); // 已完成
		
		private final int value;
		private final String name;

		TradeState(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * Any code without a constant, such as 5 or 49, returns YIWANCHENG (-100), which is a
		 * different constant from JIAOYIWANCHENG (50).
		 */
		public static TradeState valueOf(int state) {
			for (TradeState iState : TradeState.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return YIWANCHENG;
		}

		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (TradeState pt : TradeState.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}

	}

	/**
	 * 酒店--订单状态
	 */
	public enum HotelTicketState {
	
		/**
		 * Codes differ from TradeState for similar states: 待付款 is 0 here but 2 there, and 交易完成 is
		 * 4 here but 50 there. Hotel order codes must go through this enum, and declaration order
		 * does not follow code order.
		 */
		DAICHULI(5, "待处理"), // 待处理
		DAIFUKUAN(0, "待付款"), // 待付款
		DAIQUEREN(2, "已付款，待确认"), // 待确认
		DAISHIYONG(3, "已付款，待使用"), // 待使用
		JIAOYIWANCHENG(4, "交易完成"), // 交易完成
		
		
		YIQUXIAO_7(-7, "已过期"), // 已过期
		YIQUXIAO_6(-6, "退款中，已冻结"), // 退款中，已冻结
		YIQUXIAO_5(-5, "已取消"), // 已取消
		YIQUXIAO_4(-4, "已取消"), // 已取消
		YIQUXIAO_3(-3, "已取消"), // 已取消
		YIQUXIAO_2(-2, "已取消"), // 已取消
		YIQUXIAO(-1, "已取消"), // 已取消
		
		YIWANCHENG(-100, "已完成"); // 已完成
		private final int value;
		private final String name;

		HotelTicketState(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * valueOf(1) returns YIWANCHENG because 1 has no hotel constant, whereas
		 * TradeState.valueOf(1) gives DAICHULI.
		 */
		public static HotelTicketState valueOf(int state) {
			for (HotelTicketState iState : HotelTicketState.values()) {
				if (state == iState.value) {
					return iState;
				}
			}
			return YIWANCHENG;
		}

		/**
		 * All 13 codes are distinct, so the map has 13 entries, and the five negative codes from
		 * -5 to -1 all carry the label 已取消.
		 */
		public static Map<Integer, String> getMap() {
			Map<Integer, String> types = new HashMap<Integer, String>();
			for (HotelTicketState pt : HotelTicketState.values()) {
				types.put(pt.getValue(), pt.getName());
			}
			return types;
		}

	}

	/**
	 * 评论实体类型
	 */
	public enum CommentEntityType {
		/**
		 * Codes run from 1 to 4 in declaration order. The enum has no lookup from a code back to a
		 * constant, only getValue.
		 */
		PRODUCT(1), // 产品
		TRAVEL(2), // 旅游线路
		COMMENT(3), // 评论
		ACTIVITY(4); // 活动

		private int value;

		CommentEntityType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

}
