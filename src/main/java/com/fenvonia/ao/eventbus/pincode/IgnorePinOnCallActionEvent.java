/*
 * Has no fields, so only its type reaches a receiver.
 */
package com.fenvonia.ao.eventbus.pincode;

public class IgnorePinOnCallActionEvent {
}
