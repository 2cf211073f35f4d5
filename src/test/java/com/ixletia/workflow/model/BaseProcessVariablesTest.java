/*
 * Checks the conversion of process variables to a map and back, and the XML escaping helpers used
 * on values sent over REST. The round trips go through toVariables and then either the map
 * constructor or setVariables on a fresh object, so both read paths are covered.
 */
package com.ixletia.workflow.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixletia.workflow.util.VariablesConverter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BaseProcessVariablesTest {

    @Test
    public void variablesGoToAMapAndBack() {
        BaseProcessVariables variables = new BaseProcessVariables();
        variables.setApplyNo("A-1");
        variables.setApplyDate(new Date(1700000000000L));
        variables.setCountersigns(new String[] { "anne", "bob" });

        Map<String, Object> map = variables.toVariables();
        // Dates go into the map as Date.toString() text; 1700000000000 is a whole second, so
        // parsing that text back gives the same milliseconds at the later check.
        assertEquals(new Date(1700000000000L).toString(), map.get("applyDate"));
        // Fields left null are left out of the map rather than stored as null, and read back as
        // null.
        assertFalse(map.containsKey("groupId"));

        BaseProcessVariables back = new BaseProcessVariables(map);
        assertEquals("A-1", back.getApplyNo());
        assertEquals(1700000000000L, back.getApplyDate().getTime());
        assertArrayEquals(new String[] { "anne", "bob" }, back.getCountersigns());
        assertNull(back.getGroupId());
    }

    /** A caller's model with number and boolean fields. */
    public static class Counted extends BaseProcessVariables {
        private Integer count;
        /**
         * A primitive long; 12345678901 below is larger than the int maximum 2147483647, so the
         * value must come back without narrowing.
         */
        private long total;
        private boolean urgent;

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public boolean getUrgent() {
            return urgent;
        }

        public void setUrgent(boolean urgent) {
            this.urgent = urgent;
        }
    }

    @Test
    public void numbersBooleansAndNullDatesComeBackFromTheMap() {
        Counted counted = new Counted();
        counted.setCount(3);
        counted.setTotal(12345678901L);
        counted.setUrgent(true);
        Counted back = new Counted();
        back.setVariables(counted.toVariables());
        assertEquals(Integer.valueOf(3), back.getCount());
        assertEquals(12345678901L, back.getTotal());
        assertTrue(back.getUrgent());

        Map<String, Object> map = new HashMap<>();
        // A present key with a null date must not stop the other keys from being read.
        map.put("applyDate", null);
        map.put("applyNo", "A-2");
        assertEquals("A-2", new BaseProcessVariables(map).getApplyNo());
    }

    @Test
    public void escapingAndUnescapingAreInverse() {
        assertEquals("a&lt;b&amp;c&quot;&apos;&gt;", VariablesConverter.getEscapeXmlString("a<b&c\"'>"));
        assertEquals("a<b&c\"'>", VariablesConverter.getUnescapeXmlString("a&lt;b&amp;c&quot;&apos;&gt;"));
        // Unescaping is a single pass: &amp;lt; turns into &lt; and is not decoded again to <.
        assertEquals("a&lt;b", VariablesConverter.getUnescapeXmlString("a&amp;lt;b"));
        // Null input gives an empty string in both directions, not null.
        assertEquals("", VariablesConverter.getEscapeXmlString(null));
        assertEquals("", VariablesConverter.getUnescapeXmlString(null));
    }

    @Test
    public void restFlowMapEscapesStringsAndArraysAndBlanksNulls() {
        Map<String, Object> map = new HashMap<>();
        map.put("text", "a<b");
        map.put("list", new String[] { "x&y" });
        map.put("none", null);
        map.put("number", 7);

        // Changes the given map in place: strings and each element of a String array are escaped,
        // null values become empty strings and other types stay as they are.
        VariablesConverter.processRestFlowMap(map);
        assertEquals("a&lt;b", map.get("text"));
        assertArrayEquals(new String[] { "x&amp;y" }, (String[]) map.get("list"));
        assertEquals("", map.get("none"));
        assertEquals(7, map.get("number"));
    }
}
