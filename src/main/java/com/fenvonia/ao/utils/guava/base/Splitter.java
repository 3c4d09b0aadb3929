/*
 * Splits text at each occurrence of a literal separator string, scanning left to right with
 * indexOf. The result has one more part than the number of matches, so "" gives [""] and "a,"
 * gives [a, ""].
 */
package com.fenvonia.ao.utils.guava.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on a fixed separator. Empty parts are kept, so "a,,b" gives [a, "", b].
 */
public class Splitter {

    private final String mSeparator;

    private Splitter(String separator) {
        mSeparator = separator;
    }

    public static Splitter on(String separator) {
        return new Splitter(separator);
    }

    public Iterable<String> split(CharSequence text) {
        return splitToList(text);
    }

    public List<String> splitToList(CharSequence text) {
        String s = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        int end;
        while ((end = s.indexOf(mSeparator, start)) != -1) {
            parts.add(s.substring(start, end));
            // Scanning resumes after the whole match, so matches never overlap: "aaa" split on
            // "aa" gives ["", "a"].
            start = end + mSeparator.length();
        }
        parts.add(s.substring(start));
        return parts;
    }
}
