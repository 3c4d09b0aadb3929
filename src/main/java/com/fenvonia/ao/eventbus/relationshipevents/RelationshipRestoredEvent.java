/*
 * Empty class; a receiver can only match it by type.
 */
package com.fenvonia.ao.eventbus.relationshipevents;

public class RelationshipRestoredEvent {
}
