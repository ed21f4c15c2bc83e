/*
 * Maps a URL to a stored rule that tells the app what action to take, and parses URL parameters
 * into a map. Rules are rows of the urlmapping table keyed by rule_id. getUrlAction checks the
 * given list, or every stored rule when the list is empty, and returns the first rule that
 * matches. getUrlParam turns the query string or fragment into key-value pairs.
 */
package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.UrlMappingDao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址匹配
 */
@DatabaseTable(tableName="urlmapping")
public class UrlMappingVo extends BaseVo implements Serializable {
	
	public static final String ID = "content_id";
	
	public static final String MATCH = "match";

	private static final long serialVersionUID = -2373442680351823496L;
	
	/**
	 * id
	 */
	@DatabaseField(id=true)
	private Long rule_id;

	/**
	 * 地址匹配方式字符串匹配(equals),开始字符串匹配(startWith),正则表达式匹配(regx)
	 */
	@DatabaseField
	private String match;

	/**
	 * 关键字
	 */
	@DatabaseField
	private String keyword;

	/**
	 * 匹配表达式
	 */
	@DatabaseField
	private String expression;

	/**
	 * 匹配后动作
	 */
	@DatabaseField
	private String action;
	
	/**
	 * 额外参数
	 */
	@DatabaseField
	private String params;
	
	
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Long getRule_id() {
		return rule_id;
	}

	public void setRule_id(Long rule_id) {
		this.rule_id = rule_id;
	}
	
	/**
	 * 处理转发动作 从urlmapping表遍历 ,返回匹配对象
	 * 
	 * @param url
	 * @return
	 */
	public static UrlMappingVo getUrlAction(List<UrlMappingVo> urlMappingList , String url) {
		
		if(urlMappingList == null || urlMappingList.isEmpty()){
			// With no list given, every stored rule is loaded through the DAO; only the local
			// variable changes, so the caller's list is not filled.
			UrlMappingDao dao = new UrlMappingDao(ApplicationWeekend.getInstance());
			urlMappingList = dao.findAll();
		}
		if (url == null || "".equals(url) || urlMappingList == null || urlMappingList.size() == 0) {
			return null;
		}
		
		// 过滤yooyo协议
		boolean isZenmemexProtocol = url.startsWith("http://js.api/") ||
				url.startsWith("zenmemex://js.api/") ||
				url.startsWith("https://js.api/") ;
		// 剔除参数
		if (!isZenmemexProtocol && url.indexOf("?") != -1) {
			url = url.substring(0, url.indexOf("?"));
		}
		
		UrlMappingVo rulMapVo = null;
		// Rules are tried in list order and the first match wins, so list order decides between
		// overlapping rules; rules with any other match value are skipped.
		for (int i = 0; i < urlMappingList.size(); i++) {
			UrlMappingVo temp = urlMappingList.get(i);
			
			// 找到匹配
			// 字符串匹配
			String match = temp.getMatch();
			
			// 完全匹配
			if("equals".equals(match)){
				String expression = temp.getExpression();
				
				if(expression != null && url.equalsIgnoreCase(expression)){
					return temp;
				}
			}else if("startWith".equals(match)){
				String expression = temp.getExpression();
				
				if(expression != null && url.startsWith(expression)){
					return temp;
				}
			}else if("regx".equals(match)){
				String expression = temp.getExpression();
				
				if(expression != null){
					// The whole URL must match, since matches() is used rather than find(); the
					// pattern is compiled again on every call.
					Pattern pattern = Pattern.compile(expression);
					Matcher matcher = pattern.matcher(url);
					// 找打匹配后返回
					if (matcher.matches()) {
						return temp;
					}
				}
			}
		}
		return rulMapVo;
	}
	
	/**
	 * js传递过来的参数转换为map
	 * @param rUrl
	 * @return
	 */
	public static Map<String,String> getUrlParam(String rUrl){
		// rUrl must not be null. Everything after the first # is split off as a fragment.
		// Parameters come from the query of the part before it, or else from the fragment after
		// its ?, or from the whole fragment if it has no ?, since indexOf returns -1 and -1 + 1 is
		// 0.
		String tempUrl = null;
		if(rUrl.indexOf("#") != -1){
			tempUrl = rUrl.substring(rUrl.indexOf("#") + 1);
			rUrl = rUrl.substring(0,rUrl.indexOf("#"));
		}
		
		// 取得参数
		String param = "";
		if (rUrl.indexOf("?") != -1) {
			param = rUrl.substring(rUrl.indexOf("?") + 1);
		}else if(tempUrl != null){
			param = tempUrl.substring(tempUrl.indexOf("?") + 1);
		}

		// 解析参数
		String[] paramArray = param.split("&");
		Map<String, String> vm = new HashMap<String, String>();
		for (int i = 0; i < paramArray.length; i++) {
			int indexOfEqualSign = paramArray[i].indexOf("=");
			if (indexOfEqualSign != -1) {
				// Values are trimmed but keys are not, pairs without = are dropped, a later
				// duplicate key overwrites an earlier one, and nothing is URL-decoded; for example
				// a#list?id=5&t= x gives id=5 and t=x.
				vm.put(paramArray[i].substring(0, indexOfEqualSign), paramArray[i].substring(indexOfEqualSign + 1).trim());
			}
		}
		return vm;
	}

}
