/*
 * LeafExpression holds one condition made of an operator, an attribute key and an operand, and
 * tests it against a context map. The constructor normalizes the operand into at most one of three
 * typed fields, chosen by operator family: number for numeric comparisons, list for set operators,
 * string for all others. evaluate normalizes the context value for the attribute key the same way
 * and compares it with the stored operand. Strings are normalized by removing double quotes,
 * lowercasing with the US locale and trimming, so string comparisons ignore case. If the
 * constructor rejects its input, all operand fields stay null and evaluate returns false.
 */
package com.meldelix.sdk.mobileads.expression;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expressions that represent a 'single' condition, such as 'foo == 4'
 */
public class LeafExpression implements Expression {
    // Anything with a word character followed by any non-whitespace characters.
    private static final Pattern ATTRIBUTE_VALIDATION_PATTERN = Pattern.compile("\\w\\S*");
    private static final Pattern LITERAL_DOT_PATTERN = Pattern.compile(".", Pattern.LITERAL);
    private static final Pattern LITERAL_STAR_PATTERN = Pattern.compile("*", Pattern.LITERAL);
    private static final Pattern LITERAL_QUESTION_PATTERN = Pattern.compile("?", Pattern.LITERAL);
    /**
     * Regex metacharacters escaped for LIKE patterns; dot, star and question mark are handled
     * separately in prepareRegex because they carry wildcard meaning.
     */
    private static final Pattern REGEX_META_PATTERN = Pattern.compile("[\\\\\\[\\](){}+^$|]");
    private static final Pattern QUOTES_PATTERN = Pattern.compile("\"");

    /**
     * At most one of these three is non-null; ExpressionSerializer.toJson reads them directly to
     * choose the operand shape.
     */
    String operandString = null;
    Number operandNumber = null;
    List<String> operandList = null;
    private final String operator;
    private final String attributeKey;

    /**
     * Create a leaf expression with a given operator and operand.
     *
     * @param operator Operator used between the attribute and the operand.
     * @param attributeKey Name of the attribute to use. Must have a valid format.
     * @param operand Value to compare the attribute against using the operator.
     */
    public LeafExpression(String operator, String attributeKey, Object operand) {
        this.operator = operator;
        this.attributeKey = attributeKey;

        // A null or blank operator or key, a null operand, or a key that does not start with a
        // word character or that contains whitespace leaves all operands null.
        if (operator == null ||
            TextUtils.isEmpty(operator.trim()) ||
            attributeKey == null ||
            TextUtils.isEmpty(attributeKey.trim()) ||
            operand == null ||
            !ATTRIBUTE_VALIDATION_PATTERN.matcher(attributeKey.trim()).matches()) return;

        // Only the parameter is trimmed, and the operand form below is chosen from it; the field
        // assigned above keeps the text as passed.
        operator = operator.trim();

        if (operator.equals(">=") ||
            operator.equals("<=") ||
            operator.equals("<") ||
            operator.equals(">") ||
            operator.equals("==")) {
            // normalizeToNumber can return null, for example for "abc"; the leaf then has no
            // operand and evaluate returns false.
            operandNumber = normalizeToNumber(operand);
        } else if (operator.equals("CONTAIN_ANY") ||
                   operator.equals("CONTAIN_ALL") ||
                   operator.equals("LIKE_ANY") ||
                   operator.equals("IN")) {
            operandList = normalizeToList(operand);
        } else {
            operandString = normalizeToString(operand);
        }
    }

    private String normalizeToString(Object object) {
        String string = null;
        if (object instanceof Number) {
            string = String.valueOf(object);
        } else if (object instanceof String) {
            // For example "\"Foo\" " becomes "foo"; a string holding only quotes or spaces becomes
            // empty and is returned as null below.
            string = QUOTES_PATTERN.matcher((String) object).replaceAll("").toLowerCase(Locale.US).trim();
        } else if (object instanceof JSONObject) {
            // Accepts the {"value": ...} wrapper that ExpressionSerializer writes, unwrapping it
            // recursively.
            string = normalizeToString(((JSONObject) object).opt("value"));
        }
        return !TextUtils.isEmpty(string) ? string : null;
    }

    private Number normalizeToNumber(Object object) {
        Number number = null;
        if (object instanceof Number) {
            // Every number is widened to Double, so 5 (Integer) and 5.0 compare equal in the
            // numeric operators.
            number = ((Number) object).doubleValue();
        } else if (object instanceof JSONObject) {
            number = normalizeToNumber(((JSONObject) object).opt("value"));
        } else if (object instanceof String) {
            // The string is normalized first, so "\"42\"" parses to 42.0.
            final String string = normalizeToString(object);
            if (string != null) {
                try {
                    number = Double.valueOf(string);
                } catch (NumberFormatException exception) {
                    number = null;
                }
            }
        }
        return number;
    }

    private List<String> normalizeToList(Object object) {
        if (object == null) return null;
        List<String> stringList = null;
        String string = null;
        if (object instanceof JSONArray) {
            final JSONArray array = (JSONArray)object;
            final int length = array.length();
            stringList = new ArrayList<>(length);
            for (int i = 0; i < length; i += 1) {
                string = normalizeToString(array.opt(i));
                if (string != null) {
                    stringList.add(string);
                }
            }
        } else if (object instanceof String) {
            string = normalizeToString(object);
            if (string != null) {
               // The string may hold a comma-separated list
               if (string.indexOf(',') >= 0) {
                   final String[] array = string.split(",");
                   stringList = new ArrayList<>(array.length);
                   for (int i = 0; i < array.length; i += 1) {
                       string = normalizeToString(array[i]);
                       if (string != null) {
                           stringList.add(string);
                       }
                   }
               } else if (string != null) {
                   // Returns an immutable single-element list.
                   stringList = Collections.singletonList(string);
               }
           }
        } else if (object instanceof JSONObject) {
            return normalizeToList(((JSONObject)object).opt("value"));
        } else if (object instanceof List) {
            final List list = (List)object;
            final int size = list.size();
            stringList = new ArrayList<>(size);
            for (int i = 0; i < size; i += 1) {
                string = normalizeToString(list.get(i));
                if (string != null) {
                    stringList.add(string);
                }
            }
        } else {
            // Any other type, such as a Number, becomes a one-element list when it normalizes to a
            // non-empty string.
            string = normalizeToString(object);
            if (string != null) {
                stringList = Collections.singletonList(string);
            }
        }
        // An empty list is reported as null, so callers treat "no usable items" the same as a
        // missing value.
        return (stringList == null || stringList.isEmpty()) ? null : stringList;
    }

    private String getStringFromContext(Map<String, Object> object, String key) {
        return normalizeToString(object.get(key));
    }

    private List<String> getListFromContext(Map<String, Object> object, String key) {
        return normalizeToList(object.get(key));
    }

    private Number getNumberFromContext(Map<String, Object> object, String key) {
        return normalizeToNumber(object.get(key));
    }

    private String prepareRegex(String regex) {
        // Metacharacters are escaped first, for example "a+b" becomes "a\+b", so they match
        // literally.
        regex = REGEX_META_PATTERN.matcher(regex).replaceAll("\\\\$0");
        // Dots must be escaped before the star step, because the star step inserts a dot that must
        // stay a wildcard.
        regex = LITERAL_DOT_PATTERN.matcher(regex).replaceAll("\\\\.");
        regex = LITERAL_STAR_PATTERN.matcher(regex).replaceAll(".*");
        // For example "a*.b?" becomes "a.*\.b." in the end, which matches "axyz.bc";
        // Pattern.matches needs the whole string to match.
        return LITERAL_QUESTION_PATTERN.matcher(regex).replaceAll(".");
    }

    @Override
    public boolean evaluate(final Map<String, Object> context) {
        boolean result = false;
        // Both checks stop here, so in every branch below the operand that branch reads is
        // non-null.
        if ((operandList == null &&
             operandNumber == null &&
             operandString == null) ||
             context == null) return result;

        if (operator.equals("==")) {
            // NUMERIC EQUALS
            Number contextNumber = getNumberFromContext(context, attributeKey);
            // A missing attribute, or one that cannot be parsed as a number, makes every
            // comparison false instead of throwing.
            if (contextNumber != null) {
                result = contextNumber.doubleValue() == operandNumber.doubleValue();
            }
        } else if (operator.equals("=")) {
            // EQUALS
            String contextString = getStringFromContext(context, attributeKey);
            if (contextString != null) {
                result = contextString.equals(operandString);
            }
        } else if (operator.equals("<>")) {
            // NOT EQUALS
            String contextString = getStringFromContext(context, attributeKey);
            // A missing attribute yields false here too, so "<>" does not mean "not equal or
            // absent".
            if (contextString != null) {
                result = !contextString.equals(operandString);
            }
        } else if (operator.equals(">=")) {
            // GREATER_THAN_OR_EQUAL
            Number contextNumber = getNumberFromContext(context, attributeKey);
            if (contextNumber != null) {
                // For example an operand of "18" and a context value of 21 give 21.0 >= 18.0,
                // which is true.
                result = contextNumber.doubleValue() >= operandNumber.doubleValue();
            }
        } else if (operator.equals("<=")) {
            // LESS_THAN_OR_EQUAL
            Number contextNumber = getNumberFromContext(context, attributeKey);
            if (contextNumber != null) {
                result = contextNumber.doubleValue() <= operandNumber.doubleValue();
            }
        } else if (operator.equals(">")) {
            // GREATER_THAN
            Number contextNumber = getNumberFromContext(context, attributeKey);
            if (contextNumber != null) {
                result = contextNumber.doubleValue() > operandNumber.doubleValue();
            }
        } else if (operator.equals("<")) {
            // LESS_THAN
            Number contextNumber = getNumberFromContext(context, attributeKey);
            if (contextNumber != null) {
                result = contextNumber.doubleValue() < operandNumber.doubleValue();
            }
        } else if (operator.equals("LIKE")) {
            String contextString = getStringFromContext(context, attributeKey);
            if (contextString != null) {
                final String preparedRegex = prepareRegex(operandString);
                // Both sides are lowercased, so LIKE ignores case; for example the pattern "Ab*"
                // matches "abc".
                result = Pattern.matches(preparedRegex, contextString);
            }
        } else if (operator.equals("LIKE_ANY")) {
            String contextString = getStringFromContext(context, attributeKey);
            if (contextString != null) {
                // True as soon as any pattern matches the whole context string.
                for (String op : operandList) {
                    final String preparedRegex = prepareRegex(op);
                    if (Pattern.matches(preparedRegex, contextString)) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (operator.equals("IN")) {
            String contextString = getStringFromContext(context, attributeKey);
            if (contextString != null) {
                for (String op : operandList) {
                    if (contextString.equals(op)) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (operator.equals("CONTAIN")) {
            String contextString = getStringFromContext(context, attributeKey);
            if (contextString != null) {
                // A substring test on the normalized strings, for example "hello world" contains
                // "world".
                result = contextString.contains(operandString);
            }
        } else if (operator.equals("CONTAIN_ANY")) {
            // CONTAIN_ANY
            List<String> contextList = getListFromContext(context, attributeKey);
            if (contextList != null) {
                for (String op : operandList) {
                    if (contextList.contains(op)) {
                        result = true;
                        break;
                    }
                }
            }
        } else if (operator.equals("CONTAIN_ALL")) {
            final List<String> contextList = getListFromContext(context, attributeKey);
            if (contextList != null) {
                // True only when every operand item occurs in the context list; duplicates in
                // either list do not change the result.
                result = contextList.containsAll(operandList);
            }
        } else if (operator.equals("AT_LEAST_OF_VERSION")) {
            // AT_LEAST_OF_VERSION is not evaluated and always yields false
        }
        // Any operator not matched above, including AT_LEAST_OF_VERSION, ends with false.
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // This produces text such as "age >= 18.0", the form LogicalExpression stores under
        // failedExpression when this leaf fails.
        buffer.append(attributeKey).append(" ").append(operator).append(" ");
        if (operandNumber != null) {
            buffer.append(String.valueOf(operandNumber));
        } else if (operandList != null) {
            buffer.append(operandList);
        } else {
            buffer.append(operandString);
        }
        return buffer.toString();
    }

    /**
     * Returns the operator text as passed to the constructor; ExpressionSerializer.toJson writes
     * it as the "operator" field.
     */
    public Object getOperator() {
        return this.operator;
    }

    public Object getAttributeKey() {
        return this.attributeKey;
    }
}
