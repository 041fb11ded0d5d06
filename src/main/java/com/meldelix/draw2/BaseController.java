/*
 * Base for controllers; it stores the host given at construction for subclasses to use.
 */
package com.meldelix.draw2;

/**
 * A controller that works for a host.
 */
public abstract class BaseController {
    protected final ControllerHost host;

    protected BaseController(ControllerHost host) {
        this.host = host;
    }
}
