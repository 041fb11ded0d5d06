package com.meldelix.sdk.mobileads.expression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to convert expressions to/from JSON.
 */
public class ExpressionSerializer {
    /**
     * Serialize {@code expression} to JSON. If {@code expression} is null, this returns null.
     *
     * @param expression Expression to serialize as JSON.
     * @return The JSON representation of {@code expression}.
     */
    public static JSONObject toJson(final Expression expression) {
        // Null in gives null out, so a null child inside a logical expression is written as a null
        // entry in "rules".
        if (expression == null) return null;
        final JSONObject json;
        try {
            if (expression instanceof LeafExpression) {
                final LeafExpression leafExpression = (LeafExpression)expression;
                json = new JSONObject();
                json.put("operator", leafExpression.getOperator());
                json.put("attribute", leafExpression.getAttributeKey());
                // Only one operand form is written, checked as list, then string, then number. A
                // leaf whose operand failed normalization gets no "operand" key at all.
                if (leafExpression.operandList != null) {
                    final JSONArray operandList = new JSONArray();
                    for (String item : leafExpression.operandList) {
                        final JSONObject operand = new JSONObject();
                        // Each item is wrapped as {"value": item}, the same shape fromJson unwraps
                        // through optJSONObject.
                        operand.put("value", item);
                        operandList.put(operand);
                    }
                    json.put("operand", operandList);
                } else if (leafExpression.operandString != null) {
                    final JSONObject operand = new JSONObject();
                    operand.put("value", leafExpression.operandString);
                    json.put("operand", operand);
                } else if (leafExpression.operandNumber != null) {
                    final JSONObject operand = new JSONObject();
                    operand.put("value", leafExpression.operandNumber);
                    json.put("operand", operand);
                }
            } else if (expression instanceof LogicalExpression) {
                final LogicalExpression logicalExpression = (LogicalExpression)expression;
                json = new JSONObject();
                json.put("association", logicalExpression.getOperator().toString());
                final JSONArray subRules = new JSONArray();
                for (Expression subRule : logicalExpression.getChildExpressions()) {
                    subRules.put(toJson(subRule));
                }
                json.put("rules", subRules);
            } else {
                json = null;
            }
        } catch (JSONException exception) {
            // A JSON error gives null here, while fromJson throws instead.
            return null;
        }
        return json;
    }

    /**
     * Deserialize an expression from JSON created by {@link #toJson(Expression)}
     *
     * @param json JSON to deserialize to an {@link Expression}
     * @return The expression described by {@code json}
     */
    public static Expression fromJson(final JSONObject json) {
        if (json == null || json.length() == 0) return null;
        try {
            // A missing "association" marks a leaf, and its presence marks a logical node.
            final String operatorAsString = json.optString("association", null);
            if (operatorAsString == null) {
                final String operator = json.getString("operator");
                // There is no association defined in the expression so
                // if the operator is NOT then we know it applies to the whole
                // expression and we can create it using the entire json.
                if (operator.startsWith("NOT")) {
                    // This rewrites a copy of the caller's object. "NOT LIKE" becomes "LIKE" before
                    // recursing, so the input keeps its NOT prefix.
                    final JSONObject copy = new JSONObject(json.toString());
                    copy.put("operator", operator.substring(3).trim());
                    return LogicalExpression.not(fromJson(copy));
                }
                final JSONObject rawOperand = json.optJSONObject("operand");
                // The operand may be wrapped as {"value": x} or given bare. The bare form lets
                // arrays, strings and numbers pass straight to the constructor.
                final Object operand = rawOperand != null ? rawOperand.opt("value") : json.opt("operand");
                return new LeafExpression(operator,
                        json.getString("attribute"),
                        operand);
            }
            final JSONArray rules = json.getJSONArray("rules");
            // Empty rules give null, in line with and() and or(), which refuse empty arrays.
            if (rules.length() == 0) {
                return null;
            }
            // valueOf throws IllegalArgumentException for an unknown association, and this catch
            // block does not handle it.
            final LogicalExpression.Operator operator = LogicalExpression.Operator.valueOf(operatorAsString);
            if (operator == LogicalExpression.Operator.NOT) {
                // NOT uses only the first rule, and any further rules are ignored.
                return LogicalExpression.not(fromJson(rules.getJSONObject(0)));
            }
            final Expression[] subRules = new Expression[rules.length()];
            for (int i = 0; i < rules.length(); i++) {
                subRules[i] = fromJson(rules.getJSONObject(i));
            }
            // Any association other than OR or NOT reaching here builds an AND.
            return operator == LogicalExpression.Operator.OR
                    ? LogicalExpression.or(subRules)
                    : LogicalExpression.and(subRules);
        } catch (JSONException exception) {
            throw new IllegalArgumentException(
                    "Got json that could not be parsed as an expression: " + json, exception);
        }
    }
}
