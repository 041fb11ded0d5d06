/*
 * Pairs an ExperimentVariantManager with a String-to-Integer variants map in two public final
 * fields, set once in the constructor.
 */
package com.meldelix.draw2;

import java.util.Map;

/**
 * The experiment variants were fetched.
 */
public class ZadeExperimentEvent {

    public final ExperimentVariantManager manager;
    public final Map<String, Integer> variants;

    public ZadeExperimentEvent(ExperimentVariantManager manager, Map<String, Integer> variants) {
        this.manager = manager;
        this.variants = variants;
    }
}
