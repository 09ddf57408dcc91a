package com.draretia.haipi.newhand;

/**
 * 新手指南第3页，内容由 "which" 决定
 */
public class Slide3Activity extends Slide1Activity {
}
