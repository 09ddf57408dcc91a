package com.draretia.haipi.newhand;

/**
 * 新手指南第2页，内容由 "which" 决定
 */
public class Slide2Activity extends Slide1Activity {
}
