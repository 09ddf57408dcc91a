/*
 * Declares an empty Java-serializable class with no fields, so its instances carry no data.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {
}
