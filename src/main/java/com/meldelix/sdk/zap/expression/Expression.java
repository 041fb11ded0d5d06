package com.meldelix.sdk.zap.expression;

import java.util.Map;

/**
 * Representation of a tree of expressions that return true or false when
 * evaluated.
 */
public interface Expression {

    /**
     * Calculates whether this expression is true given the specified context.
     * If an element is missing in the context to check a specific attribute, it
     * should generally be evaluated as false.
     * 
     * @param context
     *            the values in the attribute data code context to be compared
     *            against the expression; leaf expressions get their
     *            corresponding value from the context using their attribute
     *            key. If this parameter is <code>null</code>, evaluation is
     *            allowed but will always be false.
     * @return whether the specified data passes the logic defined.
     */
    public abstract boolean evaluate(Map<String, Object> context);

}
