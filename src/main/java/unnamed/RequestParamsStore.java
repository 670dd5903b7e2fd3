/*
 * Holds request parameters in four concurrent maps by kind and turns them into strings. toString
 * joins string, stream and file entries, the last two shown only by a placeholder word, plus the
 * flattened object entries with &, and encodes nothing. getParamString takes only string and
 * object entries and URL-encodes them. flattenParams recursively expands maps, lists, arrays and
 * sets into bracketed name/value pairs.
 */
package unnamed;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParamsStore {
    /**
     * ConcurrentHashMap rejects null keys and values, and its iteration order is not insertion
     * order, so the order of pairs in the output strings is not fixed.
     */
    private ConcurrentHashMap<String, RequestParams.StreamWrapper> streamParams = new ConcurrentHashMap<String, RequestParams.StreamWrapper>();
    private ConcurrentHashMap<String, RequestParams.FileWrapper> fileParams = new ConcurrentHashMap<String, RequestParams.FileWrapper>();
    private ConcurrentHashMap<String, String> stringParams = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, Object> objectParams = new ConcurrentHashMap<String, Object>();

    /**
     * A low level method to return all the params combined into a single string.
     *
     * @return String representation of the params, in a style similar to the HTML param style
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }
        
        for (ConcurrentHashMap.Entry<String, RequestParams.StreamWrapper> entry : streamParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }

        for (ConcurrentHashMap.Entry<String, RequestParams.FileWrapper> entry : fileParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        // With a null key the top-level map's keys become the names directly, with no enclosing
        // brackets.
        for (BasicNameValuePair kv : this.flattenParams(null, objectParams)) {
            if (result.length() > 0)
                result.append("&");

            result.append(kv.getName());
            result.append("=");
            result.append(kv.getValue());
        }

        return result.toString();
    }

    /**
     * Example: key null with value {"user": {"name": "a", "tags": ["x", "y"]}} yields
     * user[name]=a, user[tags][0]=x and user[tags][1]=y.
     */
    private List<BasicNameValuePair> flattenParams(String key, Object value) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        if (value instanceof Map<?,?>) {
            Map<?,?> map = (Map<?,?>) value;
            List<?> list = new ArrayList<Object>(map.keySet());
            // Ensure consistent ordering in query string
            if (list.size() > 0 && list.get(0) instanceof Comparable<?>) {
                @SuppressWarnings("unchecked")
                List<Comparable<Object>> comparableKeys = (List<Comparable<Object>>) list;
                Collections.sort(comparableKeys);
            }
            for (Object nestedKey : list) {
                // Keys that are not Strings are skipped, and entries with null values are dropped.
                if (nestedKey instanceof String) {
                    Object nestedValue = map.get(nestedKey);
                    if (nestedValue != null) {
                        params.addAll(flattenParams(key == null ? (String) nestedKey : String.format("%s[%s]", key, nestedKey), nestedValue));
                    }
                }
            }
        } else if (value instanceof List<?>) {
            List<?> list = (List<?>) value;
            int listSize = list.size();
            for (int nestedValueIndex = 0; nestedValueIndex < listSize; nestedValueIndex++) {
                params.addAll(flattenParams(String.format("%s[%d]", key, nestedValueIndex), list.get(nestedValueIndex)));
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            int arrayLength = array.length;
            for (int nestedValueIndex = 0; nestedValueIndex < arrayLength; nestedValueIndex++) {
                params.addAll(flattenParams(String.format("%s[%d]", key, nestedValueIndex), array[nestedValueIndex]));
            }
        } else if (value instanceof Set<?>) {
            Set<?> set = (Set<?>) value;
            for (Object nestedValue : set) {
                // Set elements reuse the same key, so key "ids" with {1, 2} gives ids=1 and ids=2,
                // in set iteration order.
                params.addAll(flattenParams(key, nestedValue));
            }
        } else {
            // Leaf values are turned into text with toString.
            params.add(new BasicNameValuePair(key, value.toString()));
        }
        return params;
    }

    protected String getParamString() {
        List<BasicNameValuePair> allParams = new LinkedList<BasicNameValuePair>();

        // Add string params
        for(ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet())
            allParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

        // Add dictionary params
        allParams.addAll(flattenParams(null, objectParams));

        // Generate param format
        return URLEncodedUtils.format(allParams, (String) null);
    }
}
