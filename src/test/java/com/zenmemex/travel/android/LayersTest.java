/*
 * Checks the layers beneath the screens on their own, under Robolectric: JSON replies parsed by
 * JsonHelper into RestResult and value objects, a BaseDao over HistorySearchMode rows, month
 * lengths from DateUtils2, code lookups in StateConst, and the validators in PhoneUtils. Each test
 * builds its own input and asserts the results directly, and no screen is launched. Only the
 * database test uses the Robolectric application, which it hands to BaseDao as its context.
 */
package com.zenmemex.travel.android;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.DateUtils2;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the layers under the screens: server replies, the local database, dates, codes, validators. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    @Test
    public void serverReplyIsReadIntoRestResultAndVos() {
        // The TypeToken carries the full generic type, so the data array becomes a List of
        // ProductsResult rather than untyped maps.
        RestResult<List<ProductsResult>> ok = JsonHelper.fromJson(
                "{\"ret_code\":0,\"total_count\":7,\"data\":[{\"id\":12,\"product_name\":\"长隆\","
                        + "\"sale_price\":99.5,\"first_salable_date\":1700000000000}]}",
                new TypeToken<RestResult<List<ProductsResult>>>() {}.getType());
        // A ret_code of 0 counts as success; the failed reply below uses 1.
        assertTrue(ok.isSucceed());
        assertEquals(7L, ok.getTotal_count().longValue());
        ProductsResult p = ok.getData().get(0);
        assertEquals(12L, p.getId());
        assertEquals("长隆", p.getProduct_name());
        // compareTo is used instead of equals because BigDecimal equality also compares scale, and
        // only the numeric value matters here.
        assertEquals(0, p.getSale_price().compareTo(new java.math.BigDecimal("99.5")));
        // The epoch-millisecond number in the JSON must come out as a Date with exactly that
        // instant.
        assertEquals(new Date(1700000000000L), p.getFirst_salable_date());

        // The raw RestResult class is enough here because no data is read back.
        RestResult<Object> failed = JsonHelper.fromJson(
                "{\"ret_code\":1,\"ret_msg\":\"库存不足\",\"error_code\":\"BIZ_ERR_STOCK\"}", RestResult.class);
        assertTrue(failed.isFailed());
        assertFalse(failed.isSucceed());
        assertEquals("库存不足", failed.getRet_msg());
    }

    @Test
    public void baseDaoStoresFindsAndDeletesRows() {
        // Rows of two phones are mixed so that the column filter has something to exclude.
        BaseDao<HistorySearchMode, Integer> dao =
                new BaseDao<>(RuntimeEnvironment.getApplication(), HistorySearchMode.class);
        for (String word : new String[] {"广州", "长隆", "珠海"}) {
            HistorySearchMode row = new HistorySearchMode();
            row.setPhone("13800000000");
            row.setSearchStr(word);
            dao.save(row);
        }
        HistorySearchMode other = new HistorySearchMode();
        other.setPhone("13900000000");
        // The apostrophe checks that a quote in a stored value survives the save and the read back
        // intact.
        other.setSearchStr("O'Hare");
        dao.save(other);

        assertEquals(3, dao.findByColumn("phone", "13800000000").size());
        assertEquals("O'Hare", dao.findByColumn("phone", "13900000000").get(0).getSearchStr());
        // Ordering by id with false puts the last saved row first, so the limit of 2 keeps the
        // newest two.
        List<HistorySearchMode> newest = dao.findFromOffsetByLimit(0, 2, "id", false);
        assertEquals("O'Hare", newest.get(0).getSearchStr());
        assertEquals(2, newest.size());
        // The delete returns the number of rows removed: the three rows of the first phone, which
        // leaves only the other phone's row.
        assertEquals(3, dao.deleteByColumns(Collections.singletonMap("phone", "13800000000")));
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void monthLengthsFollowTheGregorianRules() {
        // Months are counted from zero, so 1 is February: 1900 is a century year not divisible by
        // 400 and has 28 days, while 2000 is divisible by 400 and has 29.
        assertEquals(28, DateUtils2.daysInMonth(1900, 1));
        assertEquals(29, DateUtils2.daysInMonth(2000, 1));
        assertEquals(28, DateUtils2.daysInMonth(2023, 1));
        assertEquals(30, DateUtils2.daysInMonth(2024, 3));
        assertEquals(31, DateUtils2.daysInMonth(2024, 11));
        // Index 12 is past December, and the method answers -1 instead of throwing.
        assertEquals(-1, DateUtils2.daysInMonth(2024, 12));
    }

    @Test
    public void stateCodesAreLookedUp() {
        assertEquals(StateConst.ProductType.HOTEL, StateConst.ProductType.value("hotel"));
        // An unknown code falls back to NONE instead of failing.
        assertEquals(StateConst.ProductType.NONE, StateConst.ProductType.value("boat"));
        // Package names are also looked up by their integer code.
        assertEquals(StateConst.AppPackageName.ZENMEMEX_YZL, StateConst.AppPackageName.valueOf(10));
        assertEquals("酒店", StateConst.ProductType.getMap().get("hotel"));
    }

    @Test
    public void mobileAndIdCardNumbersAreValidated() {
        assertTrue(PhoneUtils.isMobileNumber("13800000000"));
        // The prefix 12 is refused, and so is a number of only ten digits.
        assertFalse(PhoneUtils.isMobileNumber("12800000000"));
        assertFalse(PhoneUtils.isMobileNumber("1380000000"));
        // The two 18-character numbers differ only in the last character, so the validator must
        // reject on that final check character alone.
        assertTrue(PhoneUtils.isValidIdCard("11010519491231002X"));
        assertFalse(PhoneUtils.isValidIdCard("110105194912310021"));
        // The older 15-digit form is accepted as well.
        assertTrue(PhoneUtils.isValidIdCard("110105491231002"));
    }
}
