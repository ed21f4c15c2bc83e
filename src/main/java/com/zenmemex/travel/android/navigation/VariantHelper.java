/*
 * Gathers the differences between app variants in one place. Each method compares
 * ThirdPartyConfig.packageName with the package names of the StateConst.AppPackageName variants,
 * then returns or applies the matching resource, text, activity or view visibility. Nothing is
 * cached, so every call reads the current packageName. Most methods fall back to a default branch
 * when no variant matches; updateVipViews has no fallback and changes nothing in that case.
 */
package com.zenmemex.travel.android.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.JoinVipActivity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.ThirdPartyConfig;

import static com.zenmemex.travel.android.utils.StateConst.AppPackageName.ZENMEMEX_GUANGFA;
import static com.zenmemex.travel.android.utils.StateConst.AppPackageName.ZENMEMEX_RENBAO;
import static com.zenmemex.travel.android.utils.StateConst.AppPackageName.ZENMEMEX_WEEKEND;
import static com.zenmemex.travel.android.utils.StateConst.AppPackageName.ZENMEMEX_YZL;

/**
 * 多变体参数处理,需要用到差异化的代码放在此处理
 */
public class VariantHelper {

    /**
     * Every variant gets the same three drawables, and a new array is built on each call.
     */
    public static int[] getVariantImages() {
        return new int[]{
                R.drawable.zenmemex1, R.drawable.zenmemex2, R.drawable.zenmemex3
        };
    }

    /**
     * Only the weekend package uses the no-argument Request_Params; every other package, including
     * an unknown one, gets the constructor with false.
     */
    public static Request_Params createRequestParams() {
        if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(ThirdPartyConfig.packageName)) {
            return new Request_Params();
        } else {
            return new Request_Params(false);
        }
    }

    /**
     * Checks ThirdPartyConfig.packageName against each variant in turn. Any package that is not guangfa,
     * renbao or yzl falls through to JoinVipActivity, so a new variant lands there unless it gets
     * its own branch.
     */
    public static void startVipActivity(Activity activity) {
        if (ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            activity.startActivity(new Intent(activity, VipGuangfaActivity.class));
        } else if (ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            activity.startActivity(new Intent(activity, VipRenbaoActivity.class));
        } else if (ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            activity.startActivity(new Intent(activity, VipDianxinActivity.class));
        } else {
            activity.startActivity(new Intent(activity, JoinVipActivity.class));
        }
    }

    /**
     * The leading tab characters indent the paragraph's first line. The default branch covers the
     * weekend package and any package that matches none of the checks.
     */
    public static String getIntroText() {
        if (ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            return "\t\t\t\t悠程旅游是广东省旅游局主导建设的，为会员提供以广东及周边省份区域旅游商圈为核心的“吃、住、游、购、娱”的DIY产品及以热门旅游城市为目的地的主题旅游线路产品的综合性旅游消费服务平台。此外，VIP会员更可享受广东省内200多景区门票免费/特惠，每月大型会员活动等服务。";
        } else if (ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            return "\t\t\t\t悠程旅游由广东省旅游局主导建设，专注周边短途游、周末家庭游；为用户提供酒店、特色餐饮、景点门票及个性主题路线等旅游优惠服务。成为悠程旅行VIP会员，即可惠享优币免费送、省内200多景区门票免费（特惠）等会员权益。";
        } else if (ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            return "\t\t\t\t星帆由广东省旅游局主导建设，星帆旅行网携手某通信公司，专注周边短途游、周末家庭游；为用户提供酒店、特色餐饮、景点门票及个性主题路线等旅游优惠服务。成为星帆旅行VIP会员，即可惠享优币免费送、省内200多景区门票免费（特惠）等会员权益。";
        } else {
            return "\t\t\t\t悠程旅游由广东省旅游局主导建设，专注周边短途游、周末家庭游；为用户提供酒店、特色餐饮、景点门票及个性主题路线等旅游优惠服务。成为悠程旅行VIP会员，即可惠享优币免费送、省内200多景区门票免费（特惠）等会员权益。";
        }
    }

    /**
     * Only yzl gets its own title; all other packages share the default.
     */
    public static String getAboutTitle() {
        if (ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            return "关于星帆";
        }
        return "关于悠程";
    }

    /**
     * Every variant returns the same number, and AboutZenmemexActivity prefixes it with tel: to
     * dial it.
     */
    public static String getServicePhone() {
        return "4001234567";
    }


    /**
     * Returns a fresh three-element array in fixed order: name, message, url. Only the name varies
     * by package. The message is shared, and the url appends ThirdPartyConfig.client_id, so a
     * client_id of 123 yields a url ending in appid=123.
     */
    public static String[] getShareContent() {
        String[] shareList = new String[3];
        if (ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            shareList[0] = "悠程旅行(甲银行)";
        } else if (ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            shareList[0] = "悠程旅行(乙保险)";
        } else if (ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            shareList[0] = "星帆";
        } else {
            shareList[0] = "悠程旅行";
        }
        shareList[1] = "周末旅行必备，让旅行更简单";
        shareList[2] = "http://app.qq.com/#id=detail&appid=" + ThirdPartyConfig.client_id;
        return shareList;
    }

    /**
     * For each partner package one of the three binder views is shown and the trailing views are
     * hidden; the weekend package shows every view passed. A package matching none of the four
     * checks leaves all visibility as it was. Passing no trailing views is allowed, and the loops
     * then do nothing.
     */
    public static void updateVipViews(View binderGuangfa, View binderRenbao, View binderDianxin, View... views) {
        if (ZENMEMEX_GUANGFA.getPackageName().equals(ThirdPartyConfig.packageName)) {
            binderDianxin.setVisibility(View.VISIBLE);
            binderGuangfa.setVisibility(View.GONE);
            binderRenbao.setVisibility(View.GONE);
            for (View view : views) {
                view.setVisibility(View.GONE);
            }
        } else if (ZENMEMEX_RENBAO.getPackageName().equals(ThirdPartyConfig.packageName)) {
            binderDianxin.setVisibility(View.GONE);
            binderGuangfa.setVisibility(View.GONE);
            binderRenbao.setVisibility(View.VISIBLE);
            for (View view : views) {
                view.setVisibility(View.GONE);
            }
        } else if (ZENMEMEX_YZL.getPackageName().equals(ThirdPartyConfig.packageName)) {
            binderDianxin.setVisibility(View.GONE);
            binderGuangfa.setVisibility(View.VISIBLE);
            binderRenbao.setVisibility(View.GONE);
            for (View view : views) {
                view.setVisibility(View.GONE);
            }
        } else if (ZENMEMEX_WEEKEND.getPackageName().equals(ThirdPartyConfig.packageName)) {
            binderDianxin.setVisibility(View.VISIBLE);
            binderGuangfa.setVisibility(View.VISIBLE);
            binderRenbao.setVisibility(View.VISIBLE);
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

}
