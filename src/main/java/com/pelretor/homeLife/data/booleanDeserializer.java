/*
 * Turns a JSON token into a Boolean for Jackson, accepting several loose encodings and throwing a
 * Jackson exception on anything else.
 */
package com.pelretor.homeLife.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class booleanDeserializer extends JsonDeserializer<Boolean> {
    /**
     * Class named in the exceptions raised for unrecognised input.
     */
    protected final Class<?> _valueClass;
    
    public booleanDeserializer() {
        _valueClass = Boolean.class;
    }
    @Override
    public Boolean deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {

        // The primitive result is boxed, so this never returns null.
        return _parseBooleanPrimitive2(jp, ctxt);
    }

    // Lenient parsing: accepts booleans, null, ints (0 == false) and the strings true/false/Y/N/empty
    protected final boolean _parseBooleanPrimitive2(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        JsonToken t = jp.getCurrentToken();
        // Every branch below either assigns or throws, so this initial true is never returned.
        boolean value = true;
        if (t == JsonToken.VALUE_TRUE)
            value = true;
        else if (t == JsonToken.VALUE_FALSE) {
            value = false;
        } else if (t == JsonToken.VALUE_NULL) {
            value = false;
        } else if (t == JsonToken.VALUE_NUMBER_INT) {
            // Non-zero is true: 1, 5 and -1 give true, and only 0 gives false.
            value = (jp.getIntValue() == 0) ? false : true;
        } else if (t == JsonToken.VALUE_STRING) {
            // The text is trimmed first, so " N " matches; true and false are case-sensitive but Y
            // and N are not, so "TRUE" throws while "y" gives true.
            String text = jp.getText().trim();
            if ("true".equals(text)) {
                value = true;
            } else if ("false".equals(text)) {
                value = false;
            } else if ("N".equalsIgnoreCase(text)) {
                value = false;
            } else if ("Y".equalsIgnoreCase(text)) {
                value = true;
            } else if (text.length() == 0) {
                value = false;
            } else {
                throw ctxt.weirdStringException(_valueClass, "only \"true\" or \"false\" recognized");
            }
        } else {
            // Floats such as 1.0, objects and arrays all end here.
            throw ctxt.mappingException(_valueClass);
        }
        return value;
    }
}
