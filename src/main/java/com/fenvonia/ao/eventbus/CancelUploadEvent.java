/*
 * Marker event with no data; its type alone is the message.
 */
package com.fenvonia.ao.eventbus;

public class CancelUploadEvent {
}
