package com.meldelix.sdk.mobileads.expression;

import java.util.Map;

/**
 * Abstract representation of an expression interface.
 */
public interface Expression {
    /**
     * Evaluate the expression in {@code context}, converting value types
     * as necessary (for instance if the value is a string and the
     * expression is numeric).
     *
     * @param context Dictionary representing the values associated to
     * the attributes in the expression.
     * @return true if the expression's values match those provided in
     * {@code context}.
     */
    boolean evaluate(Map<String, Object> context);
}
