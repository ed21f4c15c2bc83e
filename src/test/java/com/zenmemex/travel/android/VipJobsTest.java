/*
 * Robolectric tests that drive the VIP screens through their widgets: each test launches a screen,
 * waits for lists or texts that fill in later, clicks, and follows the activity each click starts
 * with next, checking intent extras, texts, toasts and dialogs. The booking tests also read
 * reservations through api with the statically imported sessid, so login must come first, and
 * their checks cover the stored state as well as the screen. pickDate and bookingForm are shared
 * steps. The form's date row must be clicked just before pickDate, which answers the picker and
 * hands its result back. startUp runs before every test.
 */
package com.zenmemex.travel.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.JoinVipActivity;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.activity.VipDescV6Activity;
import com.zenmemex.travel.android.activity.VipDianxinActivity;
import com.zenmemex.travel.android.activity.VipGuangfaActivity;
import com.zenmemex.travel.android.activity.VipGuangxiActivity;
import com.zenmemex.travel.android.activity.VipMoreProductActivity;
import com.zenmemex.travel.android.activity.VipQuestionActivity;
import com.zenmemex.travel.android.activity.VipRenbaoActivity;
import com.zenmemex.travel.android.activity.VipV6Activity;
import com.zenmemex.travel.android.activity.VipYidongActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.YzlVipActivity;
import com.zenmemex.travel.android.activity.vip.BookingSuccessActivity;
import com.zenmemex.travel.android.activity.vip.ClCardActivity;
import com.zenmemex.travel.android.activity.vip.GfCardActivity;
import com.zenmemex.travel.android.activity.vip.FreeScenicSpotBookingActivity;
import com.zenmemex.travel.android.activity.vip.MyBenefitActivity;
import com.zenmemex.travel.android.activity.vip.TakeTicketActivity;
import com.zenmemex.travel.android.activity.vip.TakeTicketSuccessActivity;
import com.zenmemex.travel.android.activity.vip.VipActivityActivity;
import com.zenmemex.travel.android.activity.vip.VipActivity;
import com.zenmemex.travel.android.activity.vip.VipUnionpayActivity;
import com.zenmemex.travel.android.activity.vip.VipYytActivity;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

import static com.zenmemex.travel.android.OrderJobsTest.*;
import static org.junit.Assert.*;

/**
 * Robolectric emulates API level 35 for every test here; helpers such as launch, next, waitFor and
 * login come from ScreenTestBase or the static import of OrderJobsTest.
 */
@Config(sdk = 35)
public class VipJobsTest extends ScreenTestBase {

    /** WelcomeActivity sets up the image loader, the package's settings and the screen size at start; screens opened directly need them too. */
    @Before
    public void startUp() {
        ((ApplicationWeekend) RuntimeEnvironment.getApplication()).initImageLoader();
        AppConfig.applyPackageConfig(RuntimeEnvironment.getApplication());
        // Robolectric builds a bare Activity and takes it through setup(), so initActivityStack
        // gets a live activity before any screen is launched on its own.
        AppConfig.initActivityStack(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    /**
     * One long walk over the VIP tab: city switch, free and half-price grids, the partner and
     * benefit pages, then the older VIP page; each next() takes the activity the step before it
     * started.
     */
    @Test
    public void vipHome() {
        YzlVipActivity a = launch(YzlVipActivity.class, new Intent());
        GridView free = (GridView) a.findViewById(R.id.gv_free_ticket);
        GridView half = (GridView) a.findViewById(R.id.gv_half_ticket);
        RadioGroup cities = (RadioGroup) a.findViewById(R.id.rg_city);
        // The adapter may still be null on early polls, hence the check before getCount; the first
        // city shows two half-price products and no free ones.
        waitFor("half-price tickets", () -> half.getAdapter() != null && half.getAdapter().getCount() == 2);
        assertEquals("深圳", ((TextView) cities.getChildAt(0)).getText().toString());
        assertEquals(0, free.getAdapter().getCount());
        ((android.widget.RadioButton) cities.getChildAt(1)).setChecked(true);
        // Checking the second city reloads both grids: it has one free product and no half-price
        // ones.
        waitFor("free tickets", () -> free.getAdapter().getCount() == 1);
        assertEquals("白云山风景区门票", name(free, 0));
        assertEquals(0, half.getAdapter().getCount());

        // The tap must start VipUnionpayActivity; its question link is then clicked, but what that
        // link opens is not checked.
        a.findViewById(R.id.activity_join_vip_ll_yl).performClick();
        next(a, VipUnionpayActivity.class).findViewById(R.id.activity_vip_unionpay_tv_question).performClick();

        // a free product opens its detail for the partner; "more" lists all VIP products
        free.performItemClick(free.getAdapter().getView(0, null, free), 0, 0);
        // getNextStartedActivity removes the intent from Robolectric's queue, so the next() that
        // follows sees only activities started after it.
        Intent detail = Shadows.shadowOf(a).getNextStartedActivity();
        // The default 0 makes a missing extra fail the comparison instead of throwing.
        assertEquals(1002L, detail.getLongExtra("productId", 0));
        assertEquals(100, detail.getIntExtra("partner_id", 0));
        a.findViewById(R.id.iv_half_ticket_more).performClick();
        VipMoreProductActivity more = next(a, VipMoreProductActivity.class);
        ListView moreList = ((MPullToRefreshListView) more.findViewById(R.id.prl_product)).getRefreshableView();
        waitFor("more products", () -> moreList.getAdapter().getCount() == 2 + 2); // two header rows, two half-price products

        // the benefits page: its three columns and its "more" buttons
        a.findViewById(R.id.ll_vip_desc).performClick();
        VipDescV6Activity desc = next(a, VipDescV6Activity.class);
        // The WebView is the first wv_content found inside the pager; its shadow reports null
        // until loadDataWithBaseURL has been called on it.
        waitFor("vip desc", () -> Shadows.shadowOf((WebView) desc.findViewById(R.id.view_pager).findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL() != null);
        desc.findViewById(R.id.btn_free_secnic).performClick();
        // btn_free_secnic must pass free_ticket as vip_product_type to the product list.
        assertEquals("free_ticket", next(desc, VipMoreProductActivity.class).getIntent().getStringExtra("vip_product_type"));

        // the older VIP page: channels, activities
        VipV6Activity v6 = launch(VipV6Activity.class, new Intent());
        GridView channels = (GridView) v6.findViewById(R.id.gv_channel);
        // The first channel tile opens VipYytActivity.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        VipYytActivity yyt = next(v6, VipYytActivity.class);
        GridView yytHalf = (GridView) yyt.findViewById(R.id.gv_half_ticket);
        waitFor("channel page", () -> yytHalf.getAdapter() != null && yytHalf.getAdapter().getCount() == 2);
        // The chinatelecom row id appears on this page too and opens the same VipDianxinActivity
        // as on the join page.
        yyt.findViewById(R.id.activity_join_vip_ll_chinatelecom).performClick();
        next(yyt, VipDianxinActivity.class);
        v6.findViewById(R.id.btn_more_activity).performClick();
        VipActivityActivity acts = next(v6, VipActivityActivity.class);
        ListView actList = (ListView) acts.findViewById(R.id.lv_activity);
        // Only that some activities arrive is checked, not which ones.
        waitFor("vip activities", () -> actList.getAdapter().getCount() > 0);
    }

    /**
     * getView with a null convertView inflates a fresh row on each call, and the name is read from
     * that row; a row without tv_product_name ends in a NullPointerException.
     */
    static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_product_name)).getText().toString();
    }

    /**
     * For each partner row of the join page, opens the partner page and then its questions page,
     * checks the FAQ list against a string-array resource, and checks that tapping the first title
     * shows its answer.
     */
    @Test
    public void joinVip() {
        JoinVipActivity j = launch(JoinVipActivity.class, new Intent());
        // rows, pages, links and faqs are parallel arrays: index k of each belongs to the same
        // partner, so all four must keep the same length and order.
        int[] rows = {R.id.activity_join_vip_ll_chinatelecom, R.id.activity_join_vip_ll_picc, R.id.activity_join_vip_ll_guangfa,
                R.id.activity_join_vip_ll_chinamobile, R.id.activity_join_vip_ll_guangxi};
        Class<?>[] pages = {VipDianxinActivity.class, VipRenbaoActivity.class, VipGuangfaActivity.class, VipYidongActivity.class, VipGuangxiActivity.class};
        int[] links = {R.id.activity_vip_dianxin_tv_question, R.id.activity_vip_renbao_tv_question, R.id.activity_vip_guangfa_tv_question,
                R.id.activity_vip_yidong_tv_question, R.id.activity_vip_dianxin_tv_question};
        int[] faqs = {R.array.vip_question_yzl, R.array.vip_question_rb, R.array.vip_question_gf, R.array.vip_question_lt, R.array.vip_question_gl};
        for (int k = 0; k < rows.length; k++) {
            j.findViewById(rows[k]).performClick();
            // The unchecked cast only lets next return a plain Activity for any of the five page
            // classes.
            android.app.Activity partner = next(j, (Class<android.app.Activity>) pages[k]);
            partner.findViewById(links[k]).performClick();
            VipQuestionActivity q = next(partner, VipQuestionActivity.class);
            LinearLayout list = (LinearLayout) q.findViewById(R.id.ll_question);
            // The expected questions come from the string-array resource itself, so the test
            // follows edits to it; an array of six entries, for example, needs six rows.
            String[] questions = q.getResources().getStringArray(faqs[k]);
            assertEquals(questions.length, list.getChildCount());
            View first = list.getChildAt(0);
            assertEquals(questions[0], ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
            // Tapping the title row expands the entry, and its answer must then be VISIBLE.
            first.findViewById(R.id.rl_title).performClick();
            assertEquals(View.VISIBLE, first.findViewById(R.id.tv_content).getVisibility());
        }
    }

    /** Picks the day in the date screen the booking form opened, and hands the result back to the form. */
    static void pickDate(android.app.Activity form, LocalDate day) {
        // The picker must be the next activity the form started, so the caller clicks the date row
        // right before calling this.
        Intent opened = Shadows.shadowOf(form).getNextStartedActivity();
        // Relaunching from that intent gives the picker the extras the form sent.
        SelectDateActivity dates = launch(SelectDateActivity.class, opened);
        // Only the month is compared, so the day after a month's last day moves the calendar on
        // once; a year end works the same, since month 1 differs from 12.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            dates.onNextMonth(java.util.Calendar.getInstance()); // the calendar opens on this month
        }
        // onDateSet takes a zero-based month, hence the minus one (month 3 is passed as 2); the
        // pick is repeated on every poll until the picker finishes, so a pick that does not end it
        // at first is tried again.
        waitFor("date picked", () -> {
            dates.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            return dates.isFinishing();
        });
        // Feeds the picker's result code and intent to the form's onActivityResult, matched to its
        // request by the intent that opened the picker.
        Shadows.shadowOf(form).receiveResult(opened, Shadows.shadowOf(dates).getResultCode(), Shadows.shadowOf(dates).getResultIntent());
    }

    /**
     * Opens the booking form directly with sku 2003 and partner 10, the same pair vipBenefits
     * later sends to emall.reserve.add.
     */
    static FreeScenicSpotBookingActivity bookingForm() {
        // the extras the VIP ticket's detail screen gives
        return launch(FreeScenicSpotBookingActivity.class, new Intent().putExtra("sku_id", 2003).putExtra("product_name", "白云山风景区门票")
                .putExtra("base_type", "ticket").putExtra("from", "detail").putExtra("ahead_days_claim", 1)
                .putExtra("ahead_days_claim_done", 0).putExtra("partner_id", 10));
    }

    @Test
    public void vipBenefits() {
        // vipStatusFollowsTheChosenPartner shows this account is VIP only as partner 10, which is
        // the partner the booking form carries.
        login("13900000000", 10);
        // book a free ticket for tomorrow (the first day the calendar offers), see it, cancel it
        FreeScenicSpotBookingActivity form = bookingForm();
        // The date row must be clicked first, because pickDate answers the picker this click
        // starts.
        form.findViewById(R.id.ll_date).performClick();
        pickDate(form, LocalDate.now().plusDays(1));
        form.findViewById(R.id.btn_booking).performClick();
        waitFor("booked", () -> "预约成功".equals(toast()));
        BookingSuccessActivity done = next(form, BookingSuccessActivity.class);
        done.findViewById(R.id.btn_browse).performClick();
        // The success screen's result is fed back to the form by hand, through an intent that
        // names the same screen as the one that opened it.
        Shadows.shadowOf(form).receiveResult(new Intent(form, BookingSuccessActivity.class), Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
        MyBenefitActivity mine = next(form, MyBenefitActivity.class);
        // The pager's first page lists every benefit.
        ListView all = list(page((ViewPager) mine.findViewById(R.id.viewpager), 0));
        waitFor("benefits", () -> row(all, R.id.tv_benefit_name, "白云山风景区门票") != null);
        View booked = row(all, R.id.tv_benefit_name, "白云山风景区门票");
        assertEquals("待领票", text(booked, R.id.tv_state));
        booked.findViewById(R.id.btn_cancel).performClick();
        // Cancelling asks for confirmation first, and the confirm button lives in the dialog's
        // window, not in the activity.
        android.app.Dialog ask = ShadowAlertDialog.getLatestDialog();
        ask.getWindow().findViewById(R.id.tv_dlg_sure).performClick();
        waitFor("benefit cancelled", () -> "已取消".equals(text(row(all, R.id.tv_benefit_name, "白云山风景区门票"), R.id.tv_state)));
        // The stored state is checked as well: the first reservation listed carries state -50
        // after the cancel.
        assertEquals(-50, benefits().get(0).getAsJsonObject().get("state").getAsInt());

        // book again (the cancelled one no longer counts this month) and take its ticket
        JsonObject r = api("emall.reserve.add", "zenmemex_sessid=" + sessid + "&sku_id=2003&partner_id=10&tour_date=" + LocalDate.now().plusDays(1));
        // The whole response is the failure message, so a refusal shows what came back.
        assertEquals(r.toString(), 0, r.get("ret_code").getAsInt());
        MyBenefitActivity again = launch(MyBenefitActivity.class, new Intent());
        // tv2 switches to the pager's second page, index 1, which the next line reads.
        again.findViewById(R.id.tv2).performClick();
        ListView accepted = list(page((ViewPager) again.findViewById(R.id.viewpager), 1));
        waitFor("to take", () -> row(accepted, R.id.tv_benefit_name, "白云山风景区门票") != null);
        assertEquals("待领票", text(row(accepted, R.id.tv_benefit_name, "白云山风景区门票"), R.id.tv_state));
        row(accepted, R.id.tv_benefit_name, "白云山风景区门票").findViewById(R.id.btn_ticket).performClick();
        TakeTicketActivity take = next(again, TakeTicketActivity.class);
        // The free ticket must show a price of 0元 before it is taken.
        waitFor("ticket price", () -> "0元".equals(text(take, R.id.tv_pay_price)));
        ((android.widget.CompoundButton) take.findViewById(R.id.cb_tips)).setChecked(true);
        take.findViewById(R.id.btn_take_ticket).performClick();
        // peek leaves the started intent queued, so next can still take it.
        waitFor("ticket taken", () -> Shadows.shadowOf(take).peekNextStartedActivity() != null);
        next(take, TakeTicketSuccessActivity.class);
        // After the ticket is taken, the first reservation listed reads state 50.
        assertEquals(50, benefits().get(0).getAsJsonObject().get("state").getAsInt());
    }

    /**
     * The data array of emall.reserve.list for the current session; the booking tests count and
     * inspect the reservations in it.
     */
    static com.google.gson.JsonArray benefits() {
        return api("emall.reserve.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data");
    }

    /**
     * Partner 100 does not make this account VIP, so the booking is refused and nothing is stored.
     */
    @Test
    public void bookingNeedsDateAndVipMembership() {
        login("13800000000", 100);
        FreeScenicSpotBookingActivity form = bookingForm();
        form.findViewById(R.id.btn_booking).performClick();
        // The toast is checked at once, without waiting, so the missing-date check must give its
        // toast right on the click.
        assertEquals("请选择日期", toast());
        form.findViewById(R.id.ll_date).performClick();
        pickDate(form, LocalDate.now().plusDays(1));
        form.findViewById(R.id.btn_booking).performClick();
        waitFor("refused", () -> "预约失败：您还不是该渠道的VIP会员".equals(toast()));
        // An empty reservation list shows that the refusal stored nothing.
        assertEquals(0, benefits().size());
    }

    /** The VIP card: the VIP screen shows its price and 购买 opens it; the older VIP page's card tile opens it too. */
    @Test
    public void vipCardShowsItsPriceAndOpens() {
        VipV6Activity v6 = launch(VipV6Activity.class, new Intent());
        // The price arrives after loading, so the test waits for it.
        waitFor("card price", () -> "399".equals(text(v6, R.id.tv_card_price)));
        v6.findViewById(R.id.btn_buy).performClick();
        ProductCardDetailV6Activity card = next(v6, ProductCardDetailV6Activity.class);
        waitFor("card", () -> "广州亲子年卡".equals(text(card, R.id.tv_product_name)));
        VipActivity older = launch(VipActivity.class, new Intent());
        older.findViewById(R.id.activity_vip_iv_zenmemexCard).performClick();
        // The older page's card tile must ask for product 1007.
        assertEquals(1007L, next(older, ProductCardDetailV6Activity.class).getIntent().getLongExtra("productId", 0));
    }

    /** The partner tiles of the older VIP page and the card pages' buttons open the app's web pages. */
    @Test
    public void partnerCardPagesOpen() {
        VipActivity vip = launch(VipActivity.class, new Intent());
        GfCardActivity gf = launch(GfCardActivity.class, new Intent());
        ClCardActivity cl = launch(ClCardActivity.class, new Intent());
        // Each pair is a screen and the view to tap on it; the activity_gf_card_tvOpen id is also
        // found on ClCardActivity.
        Object[][] taps = {{vip, R.id.activity_vip_iv_cl}, {vip, R.id.activity_vip_iv_gf}, {gf, R.id.activity_gf_card_ivGift},
                {gf, R.id.activity_gf_card_tvOpen}, {cl, R.id.activity_gf_card_tvOpen}};
        for (Object[] tap : taps) {
            android.app.Activity from = (android.app.Activity) tap[0];
            from.findViewById((Integer) tap[1]).performClick();
            // Moves the main looper's clock one second forward, which runs work posted with a
            // delay up to then.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the apply pages open after a leaving notice
            WebView page = next(from, WebViewActivity.class).findViewById(R.id.webViewMy);
            // The URL may have any host and path but must end in the fragment #/home/, one word,
            // then ?partner_id=100; the URL itself is the failure message.
            assertTrue(Shadows.shadowOf(page).getLastLoadedUrl(), Shadows.shadowOf(page).getLastLoadedUrl().matches("https?://[^/?#]+/.*#/home/\\w+\\?partner_id=100"));
        }
    }

    /** VIP status is the chosen partner's: 13900000000 is VIP as 电信翼之旅 (10), not as 优游 (100). */
    @Test
    public void vipStatusFollowsTheChosenPartner() {
        // Same account with two partners: the VIP row is GONE as partner 100 and VISIBLE as
        // partner 10.
        login("13900000000", 100);
        assertEquals(View.GONE, launch(MemberCenterActivity.class, new Intent()).findViewById(R.id.rl_vip).getVisibility());
        login("13900000000", 10);
        assertEquals(View.VISIBLE, launch(MemberCenterActivity.class, new Intent()).findViewById(R.id.rl_vip).getVisibility());
    }

    /** J40 from the VIP tab, which asks for partner 100: that partner's VIP books the free ticket. */
    @Test
    public void vipTabFreeTicketIsBookedByItsPartnersVip() {
        // This account must be VIP as partner 100, so the booking started from the VIP tab
        // succeeds.
        login("13700000000", 100);
        YzlVipActivity tab = launch(YzlVipActivity.class, new Intent());
        RadioGroup cities = (RadioGroup) tab.findViewById(R.id.rg_city);
        GridView free = (GridView) tab.findViewById(R.id.gv_free_ticket);
        // Both city buttons must exist before the second one is checked.
        waitFor("cities", () -> cities.getChildCount() == 2);
        ((android.widget.RadioButton) cities.getChildAt(1)).setChecked(true);
        waitFor("free tickets", () -> free.getAdapter().getCount() == 1);
        free.performItemClick(free.getAdapter().getView(0, null, free), 0, 0);
        ProductTicketDetailV6Activity detail = next(tab, ProductTicketDetailV6Activity.class);
        // The claim button shows its text only after loading; its parent ll_sku_single_order is
        // the view that takes the click.
        waitFor("claim button", () -> "我要预约".equals(text(detail, R.id.tv_sku_single_order)));
        detail.findViewById(R.id.ll_sku_single_order).performClick();
        FreeScenicSpotBookingActivity form = next(detail, FreeScenicSpotBookingActivity.class);
        form.findViewById(R.id.ll_date).performClick();
        pickDate(form, LocalDate.now().plusDays(1));
        form.findViewById(R.id.btn_booking).performClick();
        waitFor("booked", () -> "预约成功".equals(toast()));
    }
}
