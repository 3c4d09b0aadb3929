/*
 * Declares no operations, so it places no requirement on implementers.
 */
package com.fenvonia.ao.clean_architecture.domain.jitsi;

public interface JitsiRepository {
}
