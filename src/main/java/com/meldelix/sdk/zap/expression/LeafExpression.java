/*
 * Compares one context attribute against a fixed operand. The constructor checks that operator,
 * key and operand are present and that the trimmed key passes the attribute pattern. It then
 * normalizes the operand into one of three fields chosen by the operator: a Double for numeric
 * comparisons, a string list for list operators, a string for the rest. Strings lose every double
 * quote, are lowercased with Locale.US and trimmed, and empties become null. evaluate normalizes
 * the context value the same way and compares; with no operand field set it returns false for any
 * context.
 */
package com.meldelix.sdk.zap.expression;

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
 * Logical comparison expression backed by either lexical or numeric values. All
 * values and comparison are case-insensitive.
 * 
 */
public class LeafExpression implements Expression {

    private static final Pattern ATTRIBUTE_VALIDATION_PATTERN;
    private static final Pattern LITERAL_DOT_PATTERN;
    private static final Pattern LITERAL_STAR_PATTERN;
    private static final Pattern LITERAL_QUESTION_PATTERN;
    private static final Pattern QUOTES_PATTERN;

    private final String attributeKey;
    private final String operator;

    String operandString = null;
    Number operandNumber = null;
    List<String> operandList = null;

    static {
        // The whole key must start with a word character and contain no whitespace, so "user.age"
        // passes and "user age" does not.
        ATTRIBUTE_VALIDATION_PATTERN = Pattern.compile("\\w\\S*");
        // LITERAL makes the dot, star and question mark match themselves rather than act as regex
        // metacharacters.
        LITERAL_DOT_PATTERN = Pattern.compile(".", Pattern.LITERAL);
        LITERAL_STAR_PATTERN = Pattern.compile("*", Pattern.LITERAL);
        LITERAL_QUESTION_PATTERN = Pattern.compile("?", Pattern.LITERAL);
        QUOTES_PATTERN = Pattern.compile("\"");
    }

    public LeafExpression(String operator, String attributeKey, Object operand) {

        this.operator = operator;
        this.attributeKey = attributeKey;

        if (operator != null) {
            operator = operator.trim();
            if (!TextUtils.isEmpty(operator) && attributeKey != null) {
                attributeKey = attributeKey.trim();
                if (!TextUtils.isEmpty(attributeKey) && operand != null) {
                    if (ATTRIBUTE_VALIDATION_PATTERN.matcher(attributeKey).matches()) {
                        // "==" is numeric equality, unlike "=", which compares strings. An operand
                        // that cannot be converted, such as "abc", leaves operandNumber null.
                        if (operator.equals(">=") || operator.equals("<=") || operator.equals("<") || operator.equals(">") ||
                                (operator.equals("==") )) {
                            operandNumber = normalizeToNumber(operand);
                        } else if (operator.equals("CONTAIN_ANY") || operator.equals("CONTAIN_ALL") || operator.equals("LIKE_ANY")  || operator.equals("IN")) {
                            operandList = normalizeToList(operand);
                        } else {
                            // Everything else, including "=", "<>", "LIKE" and the singular
                            // "CONTAIN", keeps a string operand.
                            operandString = normalizeToString(operand);
                        }
                    }
                }
            }
        }
    }

    private String normalizeToString(Object from) {
        String normalizedString = null;
        if (from instanceof Number) {
            // Numbers are not lowercased or trimmed: Integer 5 gives "5" and Double 5.0 gives
            // "5.0".
            normalizedString = String.valueOf(from);
        } else if (from instanceof String) {
            // Quotes go first, then case and surrounding spaces, so a quoted value compares equal
            // to its bare form.
            normalizedString = QUOTES_PATTERN.matcher((String)from).replaceAll("").toLowerCase(Locale.US).trim();
        } else if (from instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)from;
            // A JSONObject is unwrapped through its value key; other types such as Boolean leave
            // the result null.
            normalizedString = normalizeToString( jsonObj.opt("value"));
        }
        
        // An empty result, e.g. from "" or a string of only quotes, is reported as null, which
        // callers treat as missing.
        if (!TextUtils.isEmpty(normalizedString)){
            return normalizedString;
        } 
        
        return null;
    }

    private Number normalizeToNumber(Object from) {
        Number normalizedNumber = null;
        if (from instanceof Number) {
            // Every number is widened to Double, so Integer 3 becomes 3.0 and comparisons run on
            // doubles.
            normalizedNumber = ((Number)from).doubleValue();
        } else if (from instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject)from;
            normalizedNumber = normalizeToNumber( jsonObj.opt("value"));
        } else if (from instanceof String) {
            String normalizedString = normalizeToString(from);
            if (normalizedString != null) {
                try {
                    // Strings parse with Double.valueOf after normalization, e.g. " 1E3 " gives
                    // 1000.0; unparsable text leaves null.
                    normalizedNumber = Double.valueOf( normalizedString);
                } catch (NumberFormatException e) {
                    // not a number
                }
            }
        }
        
        return normalizedNumber;
    }

    private List<String> normalizeToList(Object from) {
        
        List<String> normalizedList = null;
         
        if (from != null) {
            if (from instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)from;
                int length = jsonArray.length();
                normalizedList = new ArrayList<String>(length);

                for (int i = 0; i < length; i++) {
                    // Items that normalize to null are dropped, so the list may be shorter than
                    // the array.
                    String item = normalizeToString(jsonArray.opt(i));
                    if (item != null) {
                        normalizedList.add(item);
                    }
                }
            } else if (from instanceof String){
                String list = normalizeToString(from);
                if (list != null ){
                        //Should probably try to identify JSON Object here
                    if (list.indexOf(',') >= 0) {
                        // E.g. "A, b ,,c" normalizes to "a, b ,,c", splits into four pieces, and
                        // the trimmed non-empty ones give [a, b, c].
                        String[] split = list.split(",");
                        normalizedList = new ArrayList<String>(split.length);
                        for (int i = 0; i < split.length; i++) {
                            String item = normalizeToString(split[i]);
                            if (item != null) {
                                normalizedList.add(item);
                            }
                        }
                    } else if (list != null){
                        // A string without commas becomes an immutable one-item list.
                        normalizedList = Collections.singletonList(list);
                    }
                }
            }else if (from instanceof JSONObject){
                normalizedList = normalizeToList(((JSONObject)from).opt("value"));
            } else if (from instanceof List<?>) {
                List<?> tmpList = (List<?>)from;
                int length = tmpList.size();
                normalizedList = new ArrayList<String>(length);

                for (int i = 0; i < length; i++) {
                    String item = normalizeToString(tmpList.get(i));
                    if (item != null) {
                        normalizedList.add(item);
                    }
                }
            } else {
                // Any other type, such as a number, becomes a one-item list of its string form,
                // e.g. 7 gives ["7"].
                String item = normalizeToString(from);
                if (item != null) {
                    normalizedList = Collections.singletonList(item);
                }
            }
        }
        
        // An empty list is reported as null, so an operand whose items all normalize away leaves
        // operandList unset.
        if (normalizedList != null && !normalizedList.isEmpty()) {
            return normalizedList;
        }
        
        return null;
    }

    private String getStringFromContext(Map<String, Object> context, String attrKey){
        // A missing key yields null from the map and so a null value, making the comparison false.
        return normalizeToString(context.get(attrKey));
    }

    private List<String> getListFromContext(Map<String, Object> context, String attrKey){
        return normalizeToList(context.get(attrKey));
    }

    private Number getNumberFromContext(Map<String, Object> context, String attrKey){
        return normalizeToNumber(context.get(attrKey));
    }

    private String prepareRegex(String operand) {
        // The dot is escaped first so that the dots added by the star and question-mark rules keep
        // their regex meaning. E.g. "*.ex.?om" becomes .*\.ex\..om: any text, a literal dot, ex, a
        // literal dot, one character, om.
        operand = LITERAL_DOT_PATTERN.matcher( operand).replaceAll("\\\\.");
        operand = LITERAL_STAR_PATTERN.matcher( operand).replaceAll(".*");
        operand = LITERAL_QUESTION_PATTERN.matcher( operand).replaceAll(".");

        return operand;
    }

    @Override
    public boolean evaluate(Map<String, Object> context) {

        boolean result = false;

        // The operand check also covers a null operator, since the constructor sets no operand
        // field then, so operator.equals below never sees null.
        if ((operandList != null || operandNumber != null || operandString != null) &&
                context != null){

            if (operator.equals("==")) {

                Number value = getNumberFromContext(context,attributeKey);
                if (value != null) {
                    // Doubles compare exactly, e.g. operand "10" (10.0) equals context Integer 10
                    // (10.0).
                    result = (value.doubleValue() == operandNumber.doubleValue());
                }
            } else if (operator.equals("=")) {

                String value = getStringFromContext(context,attributeKey);
                if (value != null) {
                    // Both sides are lowercased by normalization, so context "ABC" equals operand
                    // "abc".
                    result = value.equals(operandString);
                }
            } else if (operator.equals("<>")) {

                String value = getStringFromContext(context,attributeKey);
                if (value != null) {
                    // A missing attribute gives false here too, not true.
                    result = ( value.equals(operandString) ? false : true);
                }

            } else if (operator.equals(">=")) {

                Number value = getNumberFromContext(context,attributeKey);
                if (value != null) {
                    result = ( value.doubleValue() >= operandNumber.doubleValue());
                }

            } else if (operator.equals("<=")) {

                Number value = getNumberFromContext(context,attributeKey);
                if (value != null) {
                    result = ( value.doubleValue() <= operandNumber.doubleValue());
                }

            } else if (operator.equals(">")) {

                Number value = getNumberFromContext(context,attributeKey);
                if (value != null) {
                    result = ( value.doubleValue() > operandNumber.doubleValue());
                }

            } else if (operator.equals("<")) {

                Number value = getNumberFromContext(context,attributeKey);
                if (value != null) {
                    result = ( value.doubleValue() < operandNumber.doubleValue());
                }

            } else if (operator.equals("LIKE")) {

                String value = getStringFromContext(context,attributeKey);
                if (value != null) {
                    String pattern = prepareRegex(operandString);
                    // Pattern.matches needs the whole value to match: operand "*game" matches "my
                    // game", while "game" does not match it.
                    result = Pattern.matches(pattern, value );
                }

            } else if (operator.equals("LIKE_ANY")) {
                String value = getStringFromContext(context,attributeKey);

                if (value != null) {

                    String pattern;
                    for (String item : operandList) {
                        pattern = prepareRegex(item);
                        // The first matching pattern sets the result and stops the scan.
                        if (Pattern.matches(pattern, value )) {
                            result = true;
                            break;
                        }
                    }
                }

            } else if (operator.equals("IN")) {

                String value = getStringFromContext(context,attributeKey);
                if (value != null) {
                    for (String item : operandList) {
                        if (value.equals(item)) {
                            result = true;
                            break;
                        }
                    }
                }

            } else if (operator.equals("CONTAIN")) {

                String value = getStringFromContext(context,attributeKey);
                if (value != null) {
                    // Substring test on the lowercased strings, so "Super Game" contains "game".
                    result = value.contains(operandString);
                }

            } else if (operator.equals("CONTAIN_ANY")) {


                // The context value becomes a list too, so the string "a,b" is checked as [a, b].
                List<String> valueList = getListFromContext(context, attributeKey);
                if (valueList != null) {
                    for (String item : operandList) {
                        if (valueList.contains(item)) {
                            result = true;
                            break;
                        }
                    }
                }

            } else if (operator.equals("CONTAIN_ALL")) {

                List<String> valueList = getListFromContext(context, attributeKey);
                if (valueList != null) {
                    // Each operand item must appear at least once; duplicates in either list are
                    // not counted.
                    result = valueList.containsAll(operandList);
                }

            } else if (operator.equals("AT_LEAST_OF_VERSION")) {

            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Formats key, operator and operand, e.g. "age >= 18.0" for a numeric operand; an invalid
        // leaf prints null as its operand.
        StringBuilder sb = new StringBuilder();
        sb.append(this.attributeKey);
        sb.append(" ");
        sb.append(this.operator);
        sb.append(" ");

        if (operandNumber != null) {
            sb.append(operandNumber);
        } else if (operandList != null) {
            sb.append(operandList);
        } else {
            sb.append(operandString);
        }
        return sb.toString();
    }

    public Object getOperator() {
        return operator;
    }

    public Object getAttributeKey() {
        return attributeKey;
    }

}
