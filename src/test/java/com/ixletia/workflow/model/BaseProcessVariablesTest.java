package com.ixletia.workflow.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
        assertEquals(new Date(1700000000000L).toString(), map.get("applyDate"));
        assertFalse(map.containsKey("groupId"));

        BaseProcessVariables back = new BaseProcessVariables(map);
        assertEquals("A-1", back.getApplyNo());
        assertEquals(1700000000000L, back.getApplyDate().getTime());
        assertArrayEquals(new String[] { "anne", "bob" }, back.getCountersigns());
        assertNull(back.getGroupId());
    }

    @Test
    public void escapingAndUnescapingAreInverse() {
        assertEquals("a&lt;b&amp;c&quot;&apos;&gt;", VariablesConverter.getEscapeXmlString("a<b&c\"'>"));
        assertEquals("a<b&c\"'>", VariablesConverter.getUnescapeXmlString("a&lt;b&amp;c&quot;&apos;&gt;"));
        assertEquals("a&lt;b", VariablesConverter.getUnescapeXmlString("a&amp;lt;b"));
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

        VariablesConverter.processRestFlowMap(map);
        assertEquals("a&lt;b", map.get("text"));
        assertArrayEquals(new String[] { "x&amp;y" }, (String[]) map.get("list"));
        assertEquals("", map.get("none"));
        assertEquals(7, map.get("number"));
    }
}
