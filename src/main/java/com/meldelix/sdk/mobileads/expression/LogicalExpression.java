package com.meldelix.sdk.mobileads.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Logical expression of one or more sub-expressions
 */
public class LogicalExpression implements Expression {
    /**
     * This key is written into the caller's context map and holds the toString of the failing
     * sub-expression. Because evaluate writes to the map, a failing evaluation needs a mutable
     * map.
     */
    public static final String KEY_FAILING_SECOND_LEVEL_EXPRESSION = "failedExpression";

    private final Operator operator;
    private final List<Expression> childExpressions;

    /**
     * Enumeration of logical operations on expressions.
     */
    public enum Operator {
        /**
         * Logically join a list of expressions with 'and', i.e. the expressions must all evaluate to true for this expression to be true
         */
        AND,
        /**
         * Logically join a list of expressions with 'or' i.e. any of the expressions needs to be true for this expression to be true
         */
        OR,
        /**
         * Logically join a single expressions with 'not' i.e. the expression must evaluate to false
         */
        NOT
    }

    /**
     * Create a logical expression with the NOT operator and the given sub-expression
     *
     * @param expression Sub-expression to join. If null, then this method returns null.
     * @return Expression that is the NOT of {@code expression}, or null if {@code expression} is null.
     */
    public static LogicalExpression not(final Expression expression) {
        return expression == null ? null : new LogicalExpression(Operator.NOT, expression);
    }

    /**
     * Create a logical expression with the AND operator joining the sub-expressions
     *
     * @param expressions Array of expressions to join. If this is null or empty, then this method returns null.
     * @return Expression that is the logical and of {@code expressions}, or null if {@code expressions} is
     * null or empty.
     */
    public static LogicalExpression and(final Expression... expressions) {
        return expressions == null || expressions.length == 0
                ? null : new LogicalExpression(Operator.AND, expressions);
    }

    /**
     * Create a logical expression with the OR operator joining the sub-expressions
     *
     * @param expressions Array of expressions to join. If this is null or empty, then this method returns null.
     * @return Expression that is the logical or of {@code expressions}, or null if {@code expressions} is
     * null or empty.
     */
    public static LogicalExpression or(final Expression... expressions) {
        return expressions == null || expressions.length == 0
                ? null : new LogicalExpression(Operator.OR, expressions);
    }

    /**
     * Only references are copied into a new list, and null entries are kept as they are.
     */
    private LogicalExpression(final Operator operator, final Expression... expressions) {
        this.operator = operator;
        this.childExpressions = new ArrayList<>(expressions.length);
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, length = expressions.length; i < length; i += 1) {
            this.childExpressions.add(expressions[i]);
        }
    }

    @Override
    public boolean evaluate(final Map<String, Object> context) {
        // Children are evaluated in order and the loop stops early. Later children are never
        // evaluated, so they cannot overwrite the failure key.
        for (Expression subExpression : childExpressions) {
            final boolean res = subExpression.evaluate(context);
            // NOT looks only at its first child.
            if (operator == Operator.NOT) {
                if (res) {
                    // For NOT, the key records the child that evaluated to true.
                    context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, subExpression.toString());
                    return false;
                }
                return true;
            }
            if (operator == Operator.AND && !res) {
                // With nesting, an inner AND writes the key first. The outer AND then overwrites
                // it with its own failing child, so the outermost failure is what remains.
                context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, subExpression.toString());
                return false;
            }
            if (operator == Operator.OR && res) {
                return true;
            }
        }
        // OR fails only after every child was false. The key then holds the whole OR expression
        // rather than a single child.
        if (operator == Operator.OR) {
            context.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, this.toString());
            return false;
        }
        // Only an AND whose children all passed gets here, since NOT always returns inside the
        // loop and the factories refuse empty arrays.
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if (operator == Operator.NOT) {
            // For example, this produces "NOT (age >= 18.0) ".
            builder.append("NOT (").append(childExpressions.get(0)).append(") ");
        } else {
            // For two children joined by AND, this produces " (a) AND (b) ".
            for (int i = 0; i < childExpressions.size(); i += 1) {
                if (i != 0) {
                    builder.append(operator);
                }
                builder.append(" (");
                builder.append(childExpressions.get(i));
                builder.append(") ");
            }
        }
        return builder.toString();
    }

    /**
     * Return the operator used on the subexpressions
     *
     * @return Logical operation between the subexpressions
     */
    public Object getOperator() {
        return this.operator;
    }

    /**
     * Get the list of immediate child expressions
     *
     * @return List of subexpressions. This is the internal list, so modifying it changes this expression.
     */
    public List<Expression> getChildExpressions() {
        return this.childExpressions;
    }
}
