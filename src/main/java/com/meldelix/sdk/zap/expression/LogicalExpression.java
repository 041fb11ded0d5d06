/*
 * Builds AND, OR and NOT trees over other Expression objects and evaluates them against a shared
 * stats map. Factory methods create the nodes, and evaluate walks the children in list order and
 * stops early where the result is already known. When a node fails, evaluate records the text of
 * the failing part in the map under KEY_FAILING_SECOND_LEVEL_EXPRESSION, so the map passed in must
 * be mutable.
 */
package com.meldelix.sdk.zap.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A logical expression takes n child expressions and returns true or false, depending on the operator.
 */
public class LogicalExpression implements Expression {

  /**
   * NOT looks only at the first child, while AND and OR look at all children in list order.
   */
  public enum Operator {
    AND,
    OR,
    NOT
  }

  // Key under which the failing child expression is stored in the evaluated map
  public static final String KEY_FAILING_SECOND_LEVEL_EXPRESSION = "failedExpression";

  private final Operator operator;
  private final List<Expression> childExpressions;

  public static LogicalExpression not(Expression expression) {
    // A null argument yields null rather than a node, so callers must check the result.
    return expression == null ? null : new LogicalExpression(Operator.NOT, expression);
  }

  public static LogicalExpression and(Expression ... expressions) {
    // Null or zero arguments yield null, but null elements inside a non-empty array are kept as
    // children.
    return expressions == null || expressions.length == 0
            ? null
            : new LogicalExpression(Operator.AND, expressions);
  }

  public static LogicalExpression or(Expression ... expressions) {
    return expressions == null || expressions.length == 0
            ? null
            : new LogicalExpression(Operator.OR, expressions);
  }

  private LogicalExpression(Operator operator, Expression ... expressions) {
    this.operator = operator;
    childExpressions = new ArrayList<>(expressions.length);
    for (Expression expression : expressions) {
      this.childExpressions.add(expression);
    }
  }

  @Override
  public boolean evaluate(Map<String, Object> stats) {

    // An entry written by a child can stay in the map even when this node succeeds; for example,
    // not(and(a, b)) with a false leaves a's text in the map and returns true.
    for (Expression expression : childExpressions) {
      boolean childResult = expression.evaluate(stats);

      // NOT returns during the first iteration, so a second child is never evaluated.
      if (operator == Operator.NOT) {
        if (childResult) {
          stats.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, expression.toString());
          return false;
        }
        return true;
      } else if (operator == Operator.AND) {
        if (!childResult) {
          stats.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, expression.toString());
          return false;
        }
      } else if (operator == Operator.OR) {
        if (childResult) {
          return true;
        }
      }
    }
    // No child of an OR expression was true
    if (operator == Operator.OR) {
      // No single child is to blame here, so the text of the whole OR expression is stored.
      stats.put(KEY_FAILING_SECOND_LEVEL_EXPRESSION, toString());
      return false;
    }

    return true;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();

    if (operator == Operator.NOT) {
      builder.append("NOT (").append(childExpressions.get(0)).append(") ");
    } else {
      for (int i = 0; i < childExpressions.size(); i++) {
        // The operator string is just a toString of the enum.
        if (i != 0) {
          // The enum name goes between children, so and(a, b) renders as " (a) AND (b) ".
          builder.append(operator);
        }
        builder.append(" (");
        builder.append(childExpressions.get(i));
        builder.append(") ");
      }
    }
    return builder.toString();
  }

  public Object getOperator() {
    return operator;
  }

  public List<Expression> getChildExpressions() {
    return childExpressions;
  }
}
