/*
 * Builds a JsonNames annotation object at run time from the alternative JSON names given to the
 * constructor. names() returns that same array, and equals, hashCode and toString follow the
 * annotation contract, so it matches a declared JsonNames with the same names.
 */
package com.welvavex.kmp.cityworks.api.models;

import java.lang.annotation.Annotation;
import java.util.Arrays;

import kotlinx.serialization.json.JsonNames;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime instance of the {@link JsonNames} annotation used by the WorkOrderBase serializer.
 */
public final class WorkOrderBaseSerializerJsonNames implements JsonNames {
    private final String[] jsonNames;

    public WorkOrderBaseSerializerJsonNames(@NotNull String[] jsonNames) {
        this.jsonNames = jsonNames;
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return JsonNames.class;
    }

    @Override
    public final String[] names() {
        return jsonNames;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (!(other instanceof JsonNames)) return false;
        // Only the names are compared, element by element.
        if (!Arrays.equals(names(), ((JsonNames) other).names())) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Annotation hash rule: 127 times the member name's hash, XOR the array's hash.
        return ("names".hashCode() * 127) ^ Arrays.hashCode(names());
    }

    @Override
    @NotNull
    public final String toString() {
        return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(names()) + ")";
    }
}
