/*
 * Converts Expression trees to and from JSON. toJson writes a leaf as operator, attribute and an
 * operand that is either a {"value": x} object or an array of such objects, and a logical node as
 * association plus a recursively built rules array. fromJson treats an object without association
 * as a leaf, turns NOT-prefixed operators and the NOT association into LogicalExpression.not
 * wrappers, and builds OR or AND nodes otherwise; malformed JSON raises IllegalArgumentException.
 */
package com.meldelix.sdk.zap.expression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to serialize and deserialize instances.
 * 
 */
public class ExpressionSerializer {

    public static JSONObject toJson(Expression expression) {
        if (expression == null) {
            return null;
        } else {
            try {
                if (expression instanceof LeafExpression) {
                    LeafExpression exObj = (LeafExpression) expression;

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("operator", exObj.getOperator());
                    jsonObj.put("attribute", exObj.getAttributeKey());
                    // List, string and number operands are tried in that order; a leaf whose
                    // constructor rejected its input has none set and is written without an
                    // operand key.
                    if (exObj.operandList != null) {
                        // Multi operand
                        JSONArray operandArray = new JSONArray();
                        for (String operandItem : exObj.operandList) {
                            JSONObject tempOperand = new JSONObject();
                            tempOperand.put("value", operandItem);
                            operandArray.put(tempOperand);
                        }
                        jsonObj.put("operand", operandArray);
                    } else if (exObj.operandString != null) {
                        // String operand
                        JSONObject operand = new JSONObject();
                        operand.put("value", exObj.operandString);
                        jsonObj.put("operand", operand);
                    } else if (exObj.operandNumber != null) {
                        // Number operand
                        JSONObject operand = new JSONObject();
                        operand.put("value", exObj.operandNumber);
                        jsonObj.put("operand", operand);
                    }

                    return jsonObj;

                } else if (expression instanceof LogicalExpression) {
                    LogicalExpression exObj = (LogicalExpression) expression;

                    JSONObject jsonObj = new JSONObject();
                    // fromJson reads this back with Operator.valueOf, so a round trip needs the
                    // text written here to equal the enum constant's name.
                    jsonObj.put("association", exObj.getOperator().toString());

                    JSONArray rulesArray = new JSONArray();
                    for (Expression rule : exObj.getChildExpressions()) {
                        rulesArray.put(toJson(rule));
                    }

                    jsonObj.put("rules", rulesArray);

                    return jsonObj;
                }
            } catch (JSONException e) {
                // Any JSON failure discards the partial object and returns null.
                return null;
            }
        }

        // Expression implementations other than the two handled above also serialize to null.
        return null;
    }

    public static Expression fromJson(JSONObject jsonObj) {
        Expression expression = null;
        // An empty object parses like null, returning null instead of throwing.
        if (jsonObj != null && jsonObj.length() != 0) {
            try {
                // The null fallback makes the absence of association the sign of a leaf.
                String association = jsonObj.optString("association", null);

                if (association == null) {
                    // Create LeafExpression

                    String operator = jsonObj.getString("operator");
                    // This check works on a copy of the caller's JSONObject. For example, "NOT
                    // LIKE" is turned into "LIKE" and then parsed again.
                    if (operator.startsWith("NOT")) {
                        // A NOT-prefixed operator is wrapped as a negated LeafExpression.
                        JSONObject inner = new JSONObject(jsonObj.toString());
                        inner.put("operator", operator.substring(3).trim());
                        // The stripped copy re-enters fromJson, so "NOT NOT =" becomes "NOT =" and
                        // then "=", producing two nested negations.
                        expression = LogicalExpression.not(fromJson(inner));
                    } else {
                        Object operand = null;
                        // optJSONObject is null when operand is a string, number or array, which
                        // is then passed to LeafExpression as is; an array written by toJson holds
                        // {"value": x} items that LeafExpression unwraps one by one.
                        JSONObject jsonOperand = jsonObj.optJSONObject("operand");

                        if (jsonOperand != null) {
                            // Operand wrapped in an object holding its value

                            operand = jsonOperand.opt("value");
                        } else {
                            // Raw operand value
                            operand = jsonObj.opt("operand");
                        }

                        // A missing attribute makes getString throw, which surfaces as the
                        // IllegalArgumentException below.
                        expression = new LeafExpression(operator,
                                jsonObj.getString("attribute"), operand);
                    }
                } else {
                    // Create LogicalExpression

                    JSONArray rulesArray = jsonObj.getJSONArray("rules");

                    // A logical node with no rules yields null rather than an error.
                    if (rulesArray.length() == 0) {
                        expression = null;
                    } else {
                        // valueOf throws IllegalArgumentException for an unknown association name;
                        // it is not a JSONException, so it passes the catch below unchanged.
                        LogicalExpression.Operator op = LogicalExpression.Operator
                                .valueOf(association);

                        // Special case for the NOT operator, which doesn't
                        // really exist as a LogicalExpression
                        if (op == LogicalExpression.Operator.NOT) {
                            // Only the first rule is negated; further rules in a NOT node are
                            // ignored.
                            expression = LogicalExpression.not(fromJson(rulesArray
                                            .getJSONObject(0)));
                        } else {
                            Expression[] expressions = new Expression[rulesArray
                                    .length()];
                            for (int i = 0; i < rulesArray.length(); i++) {
                                // A rule that is not an object throws; an empty object rule
                                // becomes a null entry in the array.
                                expressions[i] = fromJson(rulesArray
                                        .getJSONObject(i));
                            }
                            // Every operator other than NOT and OR, such as AND, builds a
                            // conjunction.
                            if (op == LogicalExpression.Operator.OR) {
                                expression = LogicalExpression.or(expressions);
                            } else {
                                expression = LogicalExpression
                                        .and(expressions);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // If the json is not well formed, it'll throw an exception
                throw new IllegalArgumentException(
                        "Got json that could not be parsed as an expression: "
                                + jsonObj, e);
            }
        }

        return expression;
    }
}
