/*
 * Holds the output map that recursive map flattening writes into.
 */
package com.meldelix.draw2;

import java.util.Map;

class FlattenContext {
    final MapUtils utils;
    Map<String,Object> output;
    FlattenContext(MapUtils passedUtils) {
        utils = passedUtils;
    }
}
