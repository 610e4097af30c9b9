/*
 * Serves several unrelated roles through three untyped fields whose meaning depends on how an
 * instance is used. As a reputation cache, store maps URL-prefix keys to ReputationDetail entries
 * in insertion order, index maps each host to a sorted set of the levels cached for it, and
 * changes are mirrored asynchronously to a WtpRepository when WtpFeedback.context is set. As an
 * HTTP head parser, onMessage gathers the status line into index and headers into store, then
 * fills the RequestTask in target. Other methods wrap an Apache ResponseHandler with metrics
 * calls, post a lifecycle runnable and drive widget measurement.
 */
package app.net;

import app.provider.DatabaseProvider;

import app.dispatch3.TaskRunnable;

import app.event.EventEntry;

import app.fraud.DeleteRunnable;
import app.fraud.WtpRepository;

import app.context.ContextHolder;
import app.http.HttpVersion;
import app.net2.RequestTask;
import app.http.ResponseFactory;

import app.log.Logger2;

import app.net.frame.BodySource;
import app.net.frame.MessageListener;
import app.net.frame.SslEngineInput;

import app.permission.util.SystemUtils;

import app.task2.WtpFeedback;

import O9.r_2;

import T2.e_2;

import reputation.ReputationDetail;
import reputation.ReputationInfo;

import layout.constraint.d_2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.n_2;
import androidx.lifecycle.x_2;

import com.google.firebase.perf.util.Timer;
import com.pelsavio.tmmssuite.tracker.BodyDecoders;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

public final class NetworkCacheHandler implements ResponseHandler, MessageListener {
    public static CountDownLatch latch;
    public static Method method;
    public Object store;
    public Object index;
    public Object target;

    /**
     * Sets up the ResponseHandler role: handleResponse reads the timer from index, reports to the
     * metrics object in target and delegates to the handler in store.
     */
    public NetworkCacheHandler(ResponseHandler handler, Timer timer, e_2 metrics) {
        this.store = handler;
        this.index = timer;
        this.target = metrics;
    }

    /**
     * Seeds the in-memory cache from a stored event without writing back to the database; the
     * event is dropped when url is null or the cache already holds 10000 entries, and a later
     * event with the same prefix replaces the earlier one.
     */
    public static void storeEvent(NetworkCacheHandler self, String url, EventEntry eventEntry) {
        if (url != null) {
            LinkedHashMap cache = (LinkedHashMap)self.store;
            if (cache.size() < 10000) {
                url = SystemUtils.normalizeUrl(url);
                ReputationDetail entry = new ReputationDetail();
                entry.category = eventEntry.category;
                entry.flags = eventEntry.flags;
                entry.version = eventEntry.version;
                entry.depth = eventEntry.depth;
                entry.level = eventEntry.level;
                entry.timestamp = eventEntry.timestamp;
                entry.ttl = eventEntry.ttl;
                String prefix = SystemUtils.getPrefix(entry.level, url);
                entry.suffix = url.substring(prefix.length());
                cache.put(prefix, entry);
                self.addToIndex(entry.level, url);
            }
        }
    }

    /**
     * Deletes the stored row for url on the repository's executor, so the call returns before the
     * delete runs; it does nothing while WtpFeedback.context is null.
     */
    public static void deleteEntry(String url) {
        Context context = WtpFeedback.context;
        if (context == null) {
            return;
        }
        WtpRepository repository = DatabaseProvider.getDatabase(context);
        repository.getClass();
        repository.runOnExecutor(new DeleteRunnable(repository, url, 2));
    }

    /**
     * Persists entry under url asynchronously as a new EventEntry with a fresh UUID and the
     * current wall-clock time, not entry.timestamp.
     */
    public static void writeEntry(String url, ReputationDetail entry) {
        Context context = WtpFeedback.context;
        if (context == null) {
            return;
        }
        WtpRepository repository = DatabaseProvider.getDatabase(context);
        repository.getClass();
        int category = entry.category;
        int flags = entry.flags;
        int version = entry.version;
        int depth = entry.depth;
        int level = entry.level;
        long ts = entry.ttl;
        UUID uuid = UUID.randomUUID();
        long currentTime = new Date().getTime();

        EventEntry record = new EventEntry(category, flags, version, ts, currentTime, uuid.toString(), url, depth, level);
        repository.runOnExecutor(new TaskRunnable(repository, record, 2));
    }

    // Copies source's fields into target and marks target as cached
    public static void copyEntry(ReputationDetail target, ReputationDetail source) {
        target.flags = source.flags;
        target.depth = source.depth;
        target.version = source.version;
        target.level = source.level;
        target.ttl = source.ttl;
        target.timestamp = source.timestamp;
        target.category = source.category;
        target.suffix = source.suffix;
        target.cached = true;
    }
    
    /**
     * Caches entry for the host, first deleting any stored row under the same prefix, or evicting
     * the oldest entry when a new key would pass 10000 entries. Returns early without a context,
     * with a null host or with a ttl of zero or less; synchronized together with fillFromCache.
     */
    public synchronized void storeEntry(String hostname, int port, boolean hasPort, ReputationDetail entry) {
        if (WtpFeedback.context == null) return;
        
        if (hostname == null) return;
        if (entry.ttl <= 0L) return;
        
        String fullUrl;
        // The port is appended only when hasPort is set and it is not 80: host a.com with port
        // 8080 gives a.com:8080, with port 80 just a.com.
        if (hasPort && port != 80) {
            fullUrl = hostname + ":" + port;
        } else {
            fullUrl = hostname;
        }
        fullUrl = SystemUtils.normalizeUrl(fullUrl);
        
        String cacheKey = SystemUtils.getPrefix(entry.level, fullUrl);
        LinkedHashMap cache = (LinkedHashMap)store;
        
        if (cache.containsKey(cacheKey)) {
            ReputationDetail old = (ReputationDetail)cache.remove(cacheKey);
            if (old == null) return;
            
            String dbKey = cacheKey + old.suffix;
            deleteEntry(dbKey);
        } else {
            if (cache.size() >= 10000) {
                // If nothing could be evicted the new entry is dropped rather than growing the
                // cache past its limit.
                if (!evictOldest()) return;
            }
        }
        
        entry.suffix = fullUrl.substring(cacheKey.length());
        entry.timestamp = System.currentTimeMillis();
        
        String key = SystemUtils.addProtocol(port, fullUrl);
        writeEntry(key, entry);
        addToIndex(entry.level, fullUrl);
        
        cacheKey = SystemUtils.addProtocol(port, cacheKey);
        cache.put(cacheKey, entry);
    }

    /**
     * Finds a usable cached entry for a URL: first the shortest cached path prefix at a level
     * known for the host, then the whole URL with a protocol added. An expired match is removed
     * from the cache, its database row is deleted and null is returned; a match carrying a listed
     * category code also yields null but stays cached.
     */
    public ReputationDetail getEntry(int port, String hostname) {
        if (!TextUtils.isEmpty(hostname)) {
            
            String hostname_only = SystemUtils.getHost(hostname);
            if (!TextUtils.isEmpty(hostname_only)) {
                
                hostname_only = hostname_only.trim();
                
                // For a.com/x/y the parts are a.com, x and y, and level L uses the first L + 1 of
                // them.
                String[] hostname_parts = hostname.trim().split("/");
                if (hostname_parts.length != 0) {
                    int port_count = hostname_parts.length;
                    String match_key;
                    
                    TreeSet set = (TreeSet)((HashMap)index).get(hostname_only);
                    if ((set != null) && !set.isEmpty()) {
                        LinkedHashMap cache = (LinkedHashMap)store;
                        ReputationDetail result = null;
                        int matched_level = -1;
                        match_key= "";
                        // The set holds the levels known for this host; try their URL prefixes in order
                        for (Object obj : set) {
                            int id = (Integer)obj + 1;
                            if (id <= port_count) {
                                StringBuilder key = new StringBuilder();
                                if ((port == 80) || (port == 8080)) {
                                    key.append("http://");
                                }
                                else if (port == 443) {
                                    key.append("https://");
                                }
                                
                                for (int k = 0; k < id; k++) {
                                    if (k > 0) {
                                        key.append("/");
                                    }
                                    key.append(hostname_parts[k]);
                                }
                                
                                if (cache.containsKey(key.toString())) {
                                    match_key = key.toString();
                                    result = (ReputationDetail)cache.get(key.toString());
                                    matched_level = (Integer)obj;
                                    break;
                                }
                            }
                        }
                        
                        if (result == null) {
                            // Fallback exact lookup: a protocol is prepended for ports 80, 8080
                            // and 443 unless r_2.o returns true for the URL and "http".
                            if (!r_2.o(hostname, "http", false)) {
                                if ((port == 80)) {
                                    hostname = "http://" + hostname;
                                }
                                else if ((port == 443)) {
                                    hostname = "https://" + hostname;
                                }
                                else if ((port == 8080)) {
                                    hostname = "http://" + hostname;
                                }
                            }
                            
                            Logger2.debug("addProtocolForUrl, url = " + hostname);
                            
                            if (cache.containsKey(hostname)) {
                                result = (ReputationDetail)cache.get(hostname);
                                match_key = hostname;
                            }
                        }
                        
                        if (result != null) {
                            // Check freshness of the match
                            // Entries live for their TTL, but at least 35 minutes
                            long maxAge = Math.max(2100000L, result.ttl);
                            // Example: ttl 600000 gives a maximum age of 2100000 ms, ttl 3600000
                            // keeps 3600000; an entry with ttl zero or less always counts as
                            // expired.
                            if ((result.ttl <= 0) || (System.currentTimeMillis() - result.timestamp > maxAge)) {
                                cache.remove(match_key);
                                removeFromIndex(matched_level, hostname);
                                deleteEntry(match_key + result.suffix);
                            }
                            else {
                                // Entries with any of the listed category codes in one of their bytes are not served
                                int code = result.flags;
                                for (int i = 0; i < 4; i++) {
                                    // Shifting left by 8i and then right by 24 unsigned isolates
                                    // byte i from the most significant end: flags 0x01020304
                                    // yields 1, 2, 3, 4, and each is compared with the first three
                                    // category codes.
                                    int x = code << i * 8;
                                    
                                    int byteCode = x >>> 24;
                                    for (int m = 0; m < 3; m++) {
                                        if (ReputationInfo.categoryCodes[m] == byteCode) {
                                            return null;
                                        }
                                    }
                                }
                                
                                return result;
                            }
                        }
                        
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Builds the same host-and-port URL as storeEntry, normalizes it and copies a cached match
     * into the object passed as source, which is the one written to; returns false on a null host
     * or when getEntry returns null.
     */
    public synchronized boolean fillFromCache(String hostname, int port, boolean hasPort, ReputationDetail source) {
        if (hostname != null) {
            
            if (hasPort && (port != 80)) {
                hostname = hostname + ":" + port;
            }
            
            hostname = SystemUtils.normalizeUrl(hostname);
            final ReputationDetail saved = getEntry(port, hostname);
            if (saved != null) {
                copyEntry(source, saved);
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
        
        return true;
    }

    // The first line is kept as the status line; the following lines are headers until an empty line
    @Override
    public void onMessage(String message) {
        // Expects one call per line of a response head. A parse failure, such as a status line
        // with fewer than two space-separated tokens or a non-numeric code, is passed to
        // task.callback instead of thrown.
        RequestTask task = (RequestTask)this.target;
        try {
            message = message.trim();
            String[] tokens;
            // The first call only records the status line, so index must start null for each new
            // response.
            if (this.index == null) {
                this.index = message;
                return;
            }
            if (!TextUtils.isEmpty(message)) {
                ((ContextHolder)this.store).addLine(message);
            } else {
                // Split into at most three tokens so the reason phrase keeps its spaces: HTTP/1.1
                // 404 Not Found gives HTTP/1.1, 404 and Not Found.
                tokens = ((String)this.index).split(" ", 3);
                if (tokens.length < 2) {
                    throw new Exception(new IOException("Not HTTP"));
                }
                task.response.headers = (ContextHolder)this.store;
                task.response.protocol = tokens[0];
                task.response.code = Integer.parseInt(tokens[1]);
                task.response.message = tokens.length == 3 ? tokens[2] : "";
                task.callback.complete(null);
                final SslEngineInput input = task.response.emitter;
                if (input != null) {
                    task.handler.getClass();
                    int code = task.response.code;
                    BodySource body;
                    // Status codes 100 to 199, 204 and 304 carry no body, so they get a body
                    // created with a null second argument instead of one decoded from the input.
                    if ((code >= 100 && code <= 199) || code == 204 || code == 304) {
                        body = ResponseFactory.create(input.getContext(), null);
                    } else {

                        HttpVersion version = null;
                        if (tokens[0] == null)
                            version = HttpVersion.HTTP_1_1;
                        else
                            version = (HttpVersion)HttpVersion.byName.get(tokens[0].toLowerCase(Locale.US));
                        body = BodyDecoders.decode(input, (ContextHolder)this.store);
                    }
                    task.response.setBody(body);
                    return;
                }

            }
        }
        catch (Exception e) {
            task.callback.complete(e);
            return;
        }
    }

    /**
     * Removes the earliest-inserted cache entry together with its index level and database row.
     * Returns true only when an entry was actually removed, and false without a context or on an
     * empty cache.
     */
    public boolean evictOldest() {
        if (WtpFeedback.context != null) {
            LinkedHashMap cache = (LinkedHashMap)store;
            Iterator iter = cache.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry evict = (Map.Entry)iter.next();
                String hostname = (String)evict.getKey();
                ReputationDetail entry = (ReputationDetail)evict.getValue();

                // The database key is built from the cache key and the entry's suffix through
                // s.f.c, and serves both the index update and the delete.
                StringBuilder dbKey = s.f.c(hostname).append(entry.suffix);
                removeFromIndex(entry.level, dbKey.toString());
                if (!TextUtils.isEmpty(hostname))
                    if (cache.remove(hostname) != null) {
                        deleteEntry(dbKey.toString());
                        return true;
                    }
            } 
        }
        return false;
    }

    /**
     * Copies the widget's q0 values and its q() and k() results into the spec held in index, lets
     * the listener fill in the spec, then applies its e, f, h and g values back to the widget and
     * returns i. j holds superDimension only during the listener call.
     */
    public boolean measureWidget(int superDimension, d_2 widget, v.c_2 measureListener) {
        v.b_2 result = (v.b_2)index;
        result.a = widget.q0[0];
        result.b = widget.q0[1];
        result.c = widget.q();
        result.d = widget.k();
        result.i = false;
        result.j = superDimension;
        boolean matchWidthToConstraints = result.a == 3;
        boolean matchHeightToConstraints = result.b == 3;
        boolean matchWidthToDimensionRatio = matchWidthToConstraints && widget.X > 0;
        boolean matchHeightToDimensionRatio = matchHeightToConstraints && widget.X > 0;
        // When a is 3, X is positive and t[0] is 4, a is rewritten to 1 before the listener sees
        // the spec; the height check does the same with b and t[1].
        if (matchWidthToDimensionRatio && widget.t[0] == 4) {
            result.a = 1;
        }
        if (matchHeightToDimensionRatio && widget.t[1] == 4) {
            result.b = 1;
        }
        ((androidx.constraintlayout.widget.c_2)measureListener).b(widget, result);
        widget.O(result.e);
        widget.L(result.f);
        widget.E = result.h;
        widget.I(result.g);
        result.j = 0;
        return result.i;
    }

    /**
     * Passes the timer's a() value, the status code and, when present, the content length and type
     * to the metrics object, then calls its b() before delegating, so the reporting happens even
     * if the wrapped handler throws.
     */
    @Override
    public Object handleResponse(HttpResponse httpResponse) throws IOException {
        long l = ((Timer)this.index).a();
        e_2 obj = (e_2)this.target;
        obj.i(l);
        StatusLine status_line = httpResponse.getStatusLine();
        int statusCode = status_line.getStatusCode();
        obj.d(statusCode);
        Long contentLength = V2.g_2.a(httpResponse);
        if (contentLength != null) {
            obj.h(contentLength);
        }
        String contentType = V2.g_2.b(httpResponse);
        if (contentType != null) {
            obj.g(contentType);
        }
        obj.b();
        return ((ResponseHandler)this.store).handleResponse(httpResponse);
    }

    /**
     * Any previous runnable in target is run synchronously first; then a new one built from store
     * and the lifecycle is posted ahead of everything else on the Handler in index.
     */
    public void scheduleOnLifecycle(n_2 lifecycle) {
        if (target != null)
            ((D7.a_2) target).run();
        target = new D7.a_2((x_2)store, lifecycle);
        ((Handler)index).postAtFrontOfQueue((Runnable) target);
    }

    public NetworkCacheHandler() {
    }

    /**
     * Drops level from the host's set and removes the host once its set is empty; URLs without a
     * usable host are ignored.
     */
    public void removeFromIndex(int level, String hostname) {
        hostname = SystemUtils.getHost(hostname);
        if ((hostname == null) || (hostname.trim().isEmpty()))
            return;
        hostname = hostname.trim();
        Map index2 = (HashMap)index;
        TreeSet set = (TreeSet)index2.get(hostname);
        if (set != null) {
            set.remove(level);
            if (set.isEmpty()) {
                index2.remove(hostname);
            }
        } 
    }

    /**
     * Adds level to the host's sorted set, creating the set on first use; a level already present
     * is kept once, since TreeSet holds unique values.
     */
    public void addToIndex(int level, String hostname) {
        hostname = SystemUtils.getHost(hostname);
        if ((hostname == null) || (hostname.trim().isEmpty()))
            return;
        hostname = hostname.trim();
        Map index2 = (HashMap)index;
        TreeSet set = (TreeSet)index2.get(hostname);
        if (set != null) {
            set.add(level);
        } else {
            set = new TreeSet();
            set.add(level);
            index2.put(hostname, set);
        }
    }

    /**
     * Saves c0 and d0, zeroes them while O and L apply the new width and height, then restores the
     * saved values with negatives clamped to 0, so -5 becomes 0 and 12 stays 12. Finally sets u0
     * on the container in target to level and calls its U().
     */
    public void setWidgetBounds(u.e_2 constraintContainer, int level, int width, int height) {
        int measuredWidth = constraintContainer.c0;
        int measuredHeight = constraintContainer.d0;
        constraintContainer.c0 = 0;
        constraintContainer.d0 = 0;
        constraintContainer.O(width);
        constraintContainer.L(height);
        if (measuredWidth < 0) {
            constraintContainer.c0 = 0;
        }
        else {
            constraintContainer.c0 = measuredWidth;
        }
        if (measuredHeight < 0) {
            constraintContainer.d0 = 0;
        }
        else {
            constraintContainer.d0 = measuredHeight;
        }
        ((u.e_2)target).u0 = level;
        ((u.e_2)target).U();
    }

    /**
     * Refills the list in store with the container's r0 children whose q0[0] or q0[1] is 3,
     * keeping their order, then sets t0.a to true.
     */
    public void collectWrapChildren(u.e_2 constraintContainer) {
        ((ArrayList)store).clear();
        int size = constraintContainer.r0.size();
        for (int i = 0; i < size; i++) {
            d_2 constraintWidget = (d_2) constraintContainer.r0.get(i);
            if (constraintWidget.q0[0] == 3 || constraintWidget.q0[1] == 3) {
                ((ArrayList)store).add(constraintWidget);
            }
        }
        constraintContainer.t0.a = true;
    }
}
