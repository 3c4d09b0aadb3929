/*
 * Declares an empty mapper with no members; JitsiRepositoryImpl's constructor receives it.
 */
package com.fenvonia.ao.clean_architecture.data.jitsi;

public class JitsiEntityMapper {
}
