/*
 * Builds a static help screen from eleven question and answer pairs held in two lists, adding one
 * inflated row per pair to the ll_content container. onCreate must fill both lists before calling
 * loadQuestions, because the loop reads them by a shared index. Each row header gets its own click
 * listener that toggles its answer's visibility and flips an arrow glyph between down and up.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:常见问题</br>
 */
public class CommonQuestionActivity extends DetailActivity {

	/**
	 * Questions and answers are paired by position; answers must have at least as many entries as
	 * questions, or answers.get(i) throws.
	 */
	List<String> questions = null;
	List<String> answers = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_question);
		
		questions = new ArrayList<String>();
		questions.add("1、忘记密码还能否登录？");
		questions.add("2、已收藏的产品价格是否为实际价格？");
		questions.add("3、订单支付有哪些方式？ ");
		questions.add("4、支付失败的原因有哪些？");
		questions.add("5、申请订单退款有何条件？");
		questions.add("6、订购成功后到景区该如何取票？");
		questions.add("7、跟团游的单房差是什么？ ");
		questions.add("8、酒店最少需要提前多少天预订？");
		questions.add("9、什么是优券？");
		questions.add("10、什么是优币？");
		questions.add("11、优码如何兑换成为优券？");
		
		answers = new ArrayList<String>();
		answers.add("答：可通过获取手机动态码的方式登陆。 ");
		answers.add("答：不是，请以实际下单时价格为准。");
		answers.add("1） 支付宝支付；" + " 2） 网银支付；" + " 3） 易宝支付；" + " 4） 在线支付；" + " 5） 翼支付。 ");
		answers.add("1） 订单超过限定支付时间，已被系统自动取消；"+" 2） 订单对应的产品库存不足。");
		answers.add("答：根据不同类型产品，申请退款条件各有不同，详情以产品页面规则描述为准。");
		answers.add("答：前往景区指定售票窗口，出示电子门票并验证通过，即可换取景区门票入园游玩。");
		answers.add("答：因旅游过程中的住宿一般是标准间，即两个床位，如果游客的出游人数（成人）为奇数时，有可能需要补足另外一个床位的费用。游客也可以选择接受与其他人拼房，当无法拼房时再补单房差。");
		answers.add("答：需至少提前1个工作日下午17:00前预订（建议提前3天预订）；不接受当天预订。");
		answers.add("答：优券是畅途出行的优惠凭证，下单时可用于抵扣券面金额相等的订单金额。优币最小单位为“元”，在畅途出行中1元优币可抵扣1元RMB订单金额。");
		answers.add("答：优币是畅途出行的虚拟金币，下单时可用于抵扣部分消费金额。优币最小单位为“元”，在畅途出行中1元优币可抵扣1元RMB订单金额。");
		answers.add("1） 游客登录后，可通过“我的畅途—个人信息—我的钱包”的优码兑换功能操作；" + " 2） 游客预订产品填写订单信息时选择使用优券，通过页面的优码兑换功能操作。");
		// Runs only after both lists are filled, since loadQuestions iterates over them.
		loadQuestions();
		
	}
	
	private void loadQuestions() {
		setTitle("常见问题");
		
		LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
		for(int i = 0;i < questions.size();i++) {
			// Inflating with a null parent means the row layout's root layout_ attributes are not
			// applied, so addView gives the row default parameters.
			View view = LayoutInflater.from(context).inflate(R.layout.view_question_text, null);
			LinearLayout ll_column = (LinearLayout) view.findViewById(R.id.ll_column);
			TextView tv_column = (TextView) view.findViewById(R.id.tv_column);
			MyTextView mtv_down = (MyTextView) view.findViewById(R.id.mtv_down);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			
			tv_column.setText(questions.get(i));
			tv_content.setText(answers.get(i));
			// A new listener per row binds that row's own arrow and answer views, so toggling one
			// question never changes another.
			ll_column.setOnClickListener(new OnClickListener(mtv_down, tv_content));
			ll_content.addView(view);
		}

	}
	
	/**
	 * Holds the arrow and answer views of one row and switches them between collapsed and expanded
	 * on each click.
	 */
	class OnClickListener implements View.OnClickListener {

		private TextView contentView;
		private MyTextView arrowView;
		
		//点击事件
		public OnClickListener(MyTextView arrowView, TextView contentView) {
			this.contentView = contentView;
			this.arrowView = arrowView;
		}
		
		@Override
		public void onClick(View v) {
			//已经点击 列表
			switch (v.getId()) {
			case R.id.ll_column:
				// The state is read from the arrow text itself: text equal to the down glyph
				// counts as collapsed and gets expanded; any other text counts as expanded and
				// gets collapsed.
				if (arrowView.getText().equals(getResources().getString(R.string.ico_arrows_down))) {
					arrowView.setText(getResources().getString(R.string.ico_arrows_up));
					contentView.setVisibility(View.VISIBLE);
				}
				else{
					arrowView.setText(getResources().getString(R.string.ico_arrows_down));
					contentView.setVisibility(View.GONE);
				}
				break;
				
			default:
				break;
			}
			
		}
		
	}
}
