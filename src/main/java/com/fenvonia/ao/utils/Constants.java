/*
 * Shared separators, each with its Splitter and Joiner pair, for comma lists and for the special
 * separator.
 */
package com.fenvonia.ao.utils;

import com.fenvonia.ao.utils.guava.base.Joiner;
import com.fenvonia.ao.utils.guava.base.Splitter;

public class Constants {

    /**
     * Separates values that may hold commas themselves, such as file names.
     */
    public static final String SPECIAL_SEPARATOR = "|~|";

    public static final Splitter COMMA_SEPARATED_SPLITTER = Splitter.on(",");
    public static final Joiner COMMA_SEPARATED_JOINER = Joiner.on(",");
    /**
     * Splits on the whole three-character sequence: "a,b|~|c" gives "a,b" and "c".
     */
    public static final Splitter SPECIAL_SEPARATED_SPLITTER = Splitter.on(SPECIAL_SEPARATOR);
    public static final Joiner SPECIAL_SEPARATED_JOINER = Joiner.on(SPECIAL_SEPARATOR);
}
