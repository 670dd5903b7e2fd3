/*
 * A NameValuePair whose key and value are set only in the constructor, usable in
 * HttpDownloadThread's header and form lists.
 */
package unnamed;

import org.apache.http.NameValuePair;

public final class KeyValuePair implements NameValuePair {

    private final String key;
    private String value;

    public KeyValuePair(final String name, final String value) {
        key = name;
        this.value = value;
    }

    @Override
    public final String getName() {
        return key;
    }

    @Override
    public final String getValue() {
        return value;
    }
}
