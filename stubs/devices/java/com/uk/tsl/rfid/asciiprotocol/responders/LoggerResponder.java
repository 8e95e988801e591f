// Stand-in for LoggerResponder of the TSL ASCII protocol SDK (com.uk.tsl.rfid.asciiprotocol.responders),
// which no registry serves. A reader's replies would be logged; no reader is ever connected.
package com.uk.tsl.rfid.asciiprotocol.responders;

public class LoggerResponder {
}
