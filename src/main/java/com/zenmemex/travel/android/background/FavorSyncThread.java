/*
 * Drains a queue of favourite events into the product table. Callers enqueue with addEvent from
 * any thread. A single run then applies each event, in arrival order, to the matching cached row
 * and skips products that are not cached.
 */
package com.zenmemex.travel.android.background;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.ProductDao;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes queued favourite changes into the cached product rows, so cached lists show the new
 * favourite flag and count. One instance serves the whole app.
 */
public class FavorSyncThread extends Thread {

    private static FavorSyncThread instance;

    private final ConcurrentLinkedQueue<BusEvent.FavorEvent> events = new ConcurrentLinkedQueue<BusEvent.FavorEvent>();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FavorSyncThread getInstance() {
        if (instance == null) {
            instance = new FavorSyncThread();
        }
        return instance;
    }

    public void addEvent(BusEvent.FavorEvent event) {
        events.add(event);
    }

    @Override
    public void run() {
        ProductDao productDao = new ProductDao(ApplicationWeekend.getInstance());
        BusEvent.FavorEvent event;
        // The loop ends as soon as the queue is empty. Events added later wait for another run,
        // and a Thread object can be started only once.
        while ((event = events.poll()) != null) {
            Map<String, Object> columns = new HashMap<String, Object>();
            columns.put("id", event.getProductId());
            // The lookup is by product id, and only the first matching row is updated.
            List<ProductsResult> cached = productDao.findByColumns(columns);
            if (cached != null && cached.size() > 0) {
                ProductsResult product = cached.get(0);
                // The flag becomes 1 for an add event and 0 otherwise. The count is copied from
                // the event, not incremented.
                product.setIs_favored(event.isAdd() ? 1 : 0);
                product.setFavor_count(event.getFavorCount());
                productDao.update(product);
            }
        }
    }
}
