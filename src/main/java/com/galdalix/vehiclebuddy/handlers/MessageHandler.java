package com.galdalix.vehiclebuddy.handlers;

/**
 * SAX handler with the same tag flags and output as HandlerMessage, whose parsing it shares.
 */
public class MessageHandler extends HandlerMessage {
}
