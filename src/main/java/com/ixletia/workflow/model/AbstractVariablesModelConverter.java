/*
 * Lets a model subclass turn itself into a variables map and fill itself from one, in both cases
 * by passing this object to VariablesConverter.
 */
package com.ixletia.workflow.model;

import com.ixletia.workflow.util.VariablesConverter;

import java.util.Map;

public abstract class AbstractVariablesModelConverter {

    public Map<String, Object> toVariables() {
        return VariablesConverter.toVariables(this);
    }

    public void setVariables(Map<String, Object> variables) {
        VariablesConverter.toObject(this, variables);
    }
}
