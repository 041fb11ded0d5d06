/*
 * Base for objects written and read through FileAccess, with hooks run before serializing and
 * after inflating.
 */
package com.meldelix.core.localstorage.fileaccess;

import java.io.Serializable;

public abstract class SerializableObject implements Serializable{
    private static final long serialVersionUID = 2942622580003183788L;
    
    public abstract void preSerialize();
    
    public abstract void postInflation();
}
