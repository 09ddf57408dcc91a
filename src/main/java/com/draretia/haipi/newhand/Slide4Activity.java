package com.draretia.haipi.newhand;

/**
 * 新手指南第4页，内容由 "which" 决定
 */
public class Slide4Activity extends Slide1Activity {
}
