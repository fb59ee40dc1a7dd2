// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): a symbol per combination of field values.
package com.esri.arcgisruntime.symbology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UniqueValueRenderer extends Renderer {
    public static class UniqueValue {
        private String description;
        private String label;
        private Symbol symbol;
        private final List<Object> values = new ArrayList<>();

        public UniqueValue() {
        }

        public UniqueValue(String description, String label, Symbol symbol, List<?> values) {
            this.description = description;
            this.label = label;
            this.symbol = symbol;
            if (values != null) this.values.addAll(values);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public void setSymbol(Symbol symbol) {
            this.symbol = symbol;
        }

        /** The values, one per field name of the renderer (a live list). */
        public List<Object> getValues() {
            return values;
        }
    }

    private final List<String> fieldNames = new ArrayList<>();
    private final List<UniqueValue> uniqueValues = new ArrayList<>();
    private Symbol defaultSymbol;
    private String defaultLabel;

    public UniqueValueRenderer() {
    }

    public UniqueValueRenderer(List<String> fieldNames, List<UniqueValue> uniqueValues, String defaultLabel, Symbol defaultSymbol) {
        if (fieldNames != null) this.fieldNames.addAll(fieldNames);
        if (uniqueValues != null) this.uniqueValues.addAll(uniqueValues);
        this.defaultLabel = defaultLabel;
        this.defaultSymbol = defaultSymbol;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public List<UniqueValue> getUniqueValues() {
        return uniqueValues;
    }

    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }

    public void setDefaultSymbol(Symbol defaultSymbol) {
        this.defaultSymbol = defaultSymbol;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    /** The symbol of the first unique value whose values equal the attributes' (compared as text). */
    @Override
    public Symbol getSymbol(Map<String, ?> attributes) {
        for (UniqueValue uv : uniqueValues) {
            boolean match = !fieldNames.isEmpty();
            for (int i = 0; i < fieldNames.size() && match; i++) {
                Object actual = attributes == null ? null : attributes.get(fieldNames.get(i));
                Object wanted = i < uv.getValues().size() ? uv.getValues().get(i) : null;
                match = Objects.equals(text(actual), text(wanted));
            }
            if (match) return uv.getSymbol();
        }
        return defaultSymbol;
    }

    private static String text(Object o) {
        if (o instanceof Number && ((Number) o).doubleValue() == Math.rint(((Number) o).doubleValue())) {
            return String.valueOf(((Number) o).longValue());
        }
        return o == null ? null : o.toString();
    }
}
