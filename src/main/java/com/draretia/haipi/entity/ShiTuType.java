/*
 * Three image tiers; ordinal() follows the order BASIC, STANDARD, ELEGANT.
 */
package com.draretia.haipi.entity;

public enum ShiTuType {
	BASIC, STANDARD, ELEGANT
}
