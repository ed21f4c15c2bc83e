// Stand-in for the app's backend (test double, not the real service): base of the handler groups,
// with the failure type, paged replies and the session look-ups they share.
package standin.server;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

abstract class Area {
    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** A business failure: answered with HTTP 200 and a failing wrapper (ret_msg, error_code, data). */
    static class Fail extends Exception {
        final String code;
        final Object data;

        Fail(String msg) { this(msg, null, null); }

        Fail(String msg, String code, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A list reply: data is the page (or an object holding it), total_count the number of all matches. */
    static class Paged {
        final Object data;
        final int total;

        Paged(Object data, int total) {
            this.data = data;
            this.total = total;
        }
    }

    final StandInServer srv;
    final Store st;

    Area(StandInServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void on(String method, Handler h) { srv.on(method, h); }

    /** The member of the request's zenmemex_sessid, or null. */
    JsonObject member(Req r) { return st.memberOf(r.s("zenmemex_sessid", null)); }

    JsonObject need(Req r) throws Fail {
        JsonObject m = member(r);
        if (m == null) throw new Fail("请先登录", "NOT_LOGIN", null);
        return m;
    }

    static int pageNo(Req r) { return Math.max(1, r.i("page_no", 1)); }

    static int pageSize(Req r, int def) {
        int size = r.i("page_size", def);
        return size < 1 ? def : size;
    }

    /** One page of all, as the callers send page_no (from 1) and page_size. */
    static <T> List<T> slice(List<T> all, Req r, int defSize) {
        int size = pageSize(r, defSize);
        long from = (long) (pageNo(r) - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static Paged page(List<?> all, Req r) { return new Paged(slice(all, r, 10), all.size()); }

    /** One page in the shape the older screens read (utils.Page): result, totalCount, hasNext, nextPage. */
    static JsonObject pageShaped(List<?> all, Req r) {
        boolean next = (long) pageNo(r) * pageSize(r, 10) < all.size();
        return J.o("result", slice(all, r, 10), "totalCount", all.size(), "hasNext", next, "nextPage", next ? pageNo(r) + 1 : pageNo(r));
    }
}
