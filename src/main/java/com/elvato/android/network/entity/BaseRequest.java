/*
 * Base for request bodies, each carrying a TerminalInfo that describes the calling device.
 */
package com.elvato.android.network.entity;

public abstract class BaseRequest {
    protected TerminalInfo terminalInfo;

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }
}
