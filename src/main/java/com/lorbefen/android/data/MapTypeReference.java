/*
 * Jackson type token that makes convertValue produce a HashMap of String to Object.
 */
package com.lorbefen.android.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

public final class MapTypeReference extends TypeReference<HashMap<String, Object>> {
    MapTypeReference() {
    }
}
