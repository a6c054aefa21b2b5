/*
 * Three constants with explicit integer keys 0, 1 and 2, matching their ordinals.
 */
package com.obvanor.Enum;

public enum DataEnum {
    BEGIN(0),
    LOAD(1),
    REFRESH(2);
    private int key;

    DataEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
