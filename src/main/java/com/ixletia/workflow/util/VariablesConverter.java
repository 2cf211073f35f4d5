/*
 * Converts between bean objects and String-keyed variable maps by reflection, and escapes or
 * unescapes XML entities in text values. toVariables reads public getters and stores their values
 * as strings, keeping String[] as is. toObject goes the other way, using each getter's return type
 * to convert a value before calling the matching setter. A property whose reflection or conversion
 * fails is skipped without notice, so both methods return partial results instead of throwing.
 */
package com.ixletia.workflow.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VariablesConverter {

    private VariablesConverter() {

    }

    /**
     * 解析Object的get方法,返回map;
     */
    public static Map<String, Object> toVariables(Object obj) {
        if (obj == null) {
            return new HashMap<>(0);
        }

        Class<? extends Object> clazz = obj.getClass();
        if (clazz == null) {
            return new HashMap<>(0);
        }

        // getMethods includes inherited public methods, so getters from superclasses are read too.
        Method[] methodArray = clazz.getMethods();
        if (methodArray == null) {
            return new HashMap<>(0);
        }

        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < methodArray.length; i++) {
            Method method = methodArray[i];
            String methodName = method.getName();
            int modifier = method.getModifiers();
            // The modifier set must equal PUBLIC exactly, so static, final or synchronized getters
            // are skipped; Object.getClass, being public final native, never becomes a variable.
            if (methodName.startsWith("get") && Modifier.PUBLIC == modifier) {
                try {
                    // Invoking with no arguments fails with IllegalArgumentException for a get
                    // method that takes parameters, which the catch turns into a skipped entry;
                    // null values are left out of the map.
                    Object value = method.invoke(obj);
                    if (value != null) {
                        result.put(getVariableNameByGetMethodName(methodName), convertValueTypeForRest(
                                value.getClass(), value));
                    }
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | ParseException e) {

                }

            }
        }

        return result;
    }

    /**
     * 解析Object的set方法,并将返回值设为对应的类型;
     */
    public static <T> T toObject(T obj, Map<String, Object> varMap) {
        // A null varMap returns obj unchanged, but obj itself must not be null.
        if (varMap == null) {
            return obj;
        }

        Class<? extends Object> clazz = obj.getClass();
        if (clazz == null) {
            return obj;
        }

        for (Map.Entry<String, Object> entry : varMap.entrySet()) {
            String variableName = entry.getKey();

            String getMethodName = getGetMethodNameByVariableName(variableName);
            String setMethodName = getSetMethodNameByVariableName(variableName);
            Object value = entry.getValue();
            Class<?> fieldType;
            try {
                // A key with no matching getter, or a setter whose parameter type differs from the
                // getter's return type, raises NoSuchMethodException and is skipped.
                fieldType = clazz.getMethod(getMethodName).getReturnType();

                Object convertedValue = convertValueType(fieldType, value);

                Method setMethod = clazz.getMethod(setMethodName, fieldType);

                int modifier = setMethod.getModifiers();

                if (Modifier.PUBLIC == modifier) {
                    setMethod.invoke(obj, convertedValue);
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException | ParseException e) {

            }

        }

        return obj;
    }

    private static Object convertValueType(Class<? extends Object> fieldType, Object value) throws ParseException {
        // Date values are parsed from the Date.toString layout in US English, and the text that
        // toVariables makes of Integer, Long and boolean values is parsed back; null and other
        // types pass through unchanged.
        if (fieldType == Date.class && value != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            return simpleDateFormat.parse(value.toString());

        }
        if (value instanceof String) {
            if (fieldType == Integer.class || fieldType == int.class) {
                // NumberFormatException is an IllegalArgumentException, so non-numeric text is
                // caught in toObject and the property is left unset.
                return Integer.valueOf((String) value);
            }
            if (fieldType == Long.class || fieldType == long.class) {
                return Long.valueOf((String) value);
            }
            if (fieldType == Boolean.class || fieldType == boolean.class) {
                // Any text other than true in any letter case becomes false.
                return Boolean.valueOf((String) value);
            }
        }

        return value;
    }

    private static Object convertValueTypeForRest(Class<? extends Object> fieldType, Object value) throws ParseException {
        // Example: Long 42 becomes "42" and a Date becomes its toString text, which
        // convertValueType parses back; String[] stays an array so every element survives.
        if (fieldType == String[].class) {
            return value;
        }
        return value.toString();
    }

    private static String getVariableNameByGetMethodName(String getMethodName) {
        return getVariableNameByMethodName(getMethodName, "get");
    }

    /**
     * 例如: getTaskId -> taskId
     */
    private static String getVariableNameByMethodName(String methodName, String methodType) {
        // Example: getApplyNo loses the first get to become ApplyNo, then the first letter is
        // lowered to give applyNo.
        String field = methodName.replaceFirst(methodType, "").replace("()", "");

        String firstCharactor = field.substring(0, 1).toLowerCase();

        String remainCharactor = "";
        if (field.length() > 1) {
            remainCharactor = field.substring(1);
        }

        return new StringBuilder(firstCharactor).append(remainCharactor).toString();
    }

    /**
     * 例如: taskId -> getTaskId
     */
    private static String getGetMethodNameByVariableName(String fieldName) {
        return getMethodNameByVariableName(fieldName, "get");
    }

    private static String getSetMethodNameByVariableName(String fieldName) {
        return getMethodNameByVariableName(fieldName, "set");
    }

    private static String getMethodNameByVariableName(String fieldName, String methodType) {
        // %C upper-cases the first character: applyNo with set gives setApplyNo. fieldName must be
        // non-empty, since charAt(0) is read.
        return String.format("%s%C%s", methodType, fieldName.charAt(0), fieldName.substring(1));
    }

    /**
     * 处理null,转义字符串;
     */
    public static Map<String, Object> processRestFlowMap(Map<String, Object> varMap) {
        // Values are replaced in place on the caller's map, and String[] elements are escaped
        // inside the existing array. put only changes values of keys already present, so the entry
        // iteration goes on. Values of other types stay as they are.
        for (Map.Entry<String, Object> entry : varMap.entrySet()) {
            Object value = entry.getValue();

            if (entry.getValue() == null) {
                varMap.put(entry.getKey(), "");
            } else if (value instanceof String) {
                varMap.put(entry.getKey(), getEscapeXmlString(value.toString()));
            } else if (value instanceof String[]) {
                String[] valueStrings = (String[]) value;
                for (int i = 0; i < valueStrings.length; i++) {
                    valueStrings[i] = getEscapeXmlString(valueStrings[i]);
                }

                varMap.put(entry.getKey(), valueStrings);
            }
        }

        return varMap;
    }

    public static String getEscapeXmlString(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // & is replaced first so the & in entities added afterwards is not escaped again. Example:
        // a<b&c becomes a&lt;b&amp;c.
        return value.replaceAll("&", "&amp;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        
    }

    public static String getUnescapeXmlString(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        // &amp; is replaced last so a literal &lt; in the text comes back as &lt;, not <. Example:
        // a&amp;lt;b gives a&lt;b.
        return value.replaceAll("&apos;", "\'").replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&");

    }
}
