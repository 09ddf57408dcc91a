package com.draretia.haipi.print;

/**
 * 打印机指令集: ESC receipts or TSC labels.
 */
public enum PrinterCommand {
    ESC, TSC
}
