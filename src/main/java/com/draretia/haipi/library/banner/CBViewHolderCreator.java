/*
 * Factory for page holders: each createHolder call returns a holder of the type parameter.
 */
package com.draretia.haipi.library.banner;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
