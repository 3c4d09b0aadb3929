/*
 * Joins the string forms of an Iterable's elements, or of a Map's entries as key, pair separator,
 * value, with a fixed separator between them. MapJoiner is an inner class, so it reuses its outer
 * Joiner's separator between entries. Parts go through StringBuilder.append(Object), so a null
 * part becomes "null".
 */
package com.fenvonia.ao.utils.guava.base;

import java.util.Iterator;
import java.util.Map;

/**
 * Joins the string forms of parts with a separator.
 */
public class Joiner {

    private final String mSeparator;

    private Joiner(String separator) {
        mSeparator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public String join(Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        // The separator is added only when another element follows, so none trails the result; an
        // empty Iterable gives "".
        for (Iterator<?> it = parts.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(mSeparator);
            }
        }
        return sb.toString();
    }

    public MapJoiner withKeyValueSeparator(String keyValueSeparator) {
        return new MapJoiner(keyValueSeparator);
    }

    public final class MapJoiner {

        private final String mKeyValueSeparator;

        private MapJoiner(String keyValueSeparator) {
            mKeyValueSeparator = keyValueSeparator;
        }

        public String join(Map<?, ?> map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // The separator goes before every entry after the first: {a=1, b=2} with "&" and
                // "=" gives "a=1&b=2", in the map's iteration order.
                if (sb.length() > 0) {
                    sb.append(mSeparator);
                }
                sb.append(entry.getKey()).append(mKeyValueSeparator).append(entry.getValue());
            }
            return sb.toString();
        }
    }
}
