/*
 * Wraps a read-only string-to-string map as an event's extra data.
 */
package com.gj.rong.event

class ExtraData(val data: Map<String, String>)
