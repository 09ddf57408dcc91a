package com.draretia.haipi.entity;

/**
 * 空消息事件
 */

public class EmptyMsg {
}
