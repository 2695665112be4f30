/*
 * Jackson naming strategy that, for boolean getters whose name starts with "is_", uses the full
 * method name as the property, so is_active() maps to "is_active"; every other getter keeps
 * Jackson's default name.
 */
package com.lorbefen.android.data;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanGetterNamingStrategy extends PropertyNamingStrategy {
    BooleanGetterNamingStrategy() {
    }

    @Override
    public String nameForGetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        Intrinsics.checkNotNull(method);
        if (method.hasReturnType()) {
            Class<?> rawReturnType = method.getRawReturnType();
            // Only primitive boolean matches; a getter returning Boolean takes the default path
            // below.
            Class<Boolean> booleanType = boolean.class;
            if (Intrinsics.areEqual(rawReturnType, booleanType) || Intrinsics.areEqual(method.getRawReturnType(), booleanType)) {
                String name = method.getName();
                if (name.startsWith("is_")) {
                    defaultName = method.getName();
                    return defaultName;
                }
            }
        }

        // Every method that fails the checks above ends here and gets defaultName unchanged.
        super.nameForGetterMethod(config, method, defaultName);
        return defaultName;
    }

}
